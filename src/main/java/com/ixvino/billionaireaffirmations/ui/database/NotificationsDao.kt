/*
 * Room access to the notifications table from the reminders package. It reads every notification,
 * or one by notify_id, and offers REPLACE inserts, updates and deletes by object or by notify_id.
 */
package com.ixvino.billionaireaffirmations.ui.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixvino.billionaireaffirmations.ui.reminders.Notification

@Dao
interface NotificationsDao {
    /**
     * Synchronous read, so it must run off the main thread.
     */
    @get:Query("select * from notifications")
    val notificationList: List<Notification?>?

    @get:Query("select * from notifications")
    val notificationListLive: LiveData<List<Notification>>

    /**
     * Returns null when no row has this notify_id.
     */
    @Query("select * from notifications where notify_id=:id")
    fun getNotification(id: Long): Notification?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotification(notification: Notification?): Long

    /**
     * Replaces any notification that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotificationList(affirmations: List<Notification?>?)

    @Update
    fun updateNotification(notification: Notification?)

    @Delete
    fun deleteNotification(affirmations: Notification?)

    /**
     * Deletes directly by notify_id without loading the row first. An unknown id deletes nothing.
     */
    @Query("DELETE FROM notifications WHERE notify_id=:id")
    fun deleteNotificationById(id: Long)
}
