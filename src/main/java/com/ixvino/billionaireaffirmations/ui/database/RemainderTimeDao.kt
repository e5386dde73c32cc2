/*
 * Room access to remainder_time from the reminders package. It offers reads of all rows or one by
 * id, a REPLACE insert that returns the rowid, and updates and deletes matched by primary key.
 */
package com.ixvino.billionaireaffirmations.ui.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixvino.billionaireaffirmations.ui.reminders.time.RemainderTime

@Dao
interface RemainderTimeDao {
    /**
     * Synchronous read, so it must run off the main thread.
     */
    @get:Query("select * from remainder_time")
    val remainderTimeList: List<RemainderTime?>?

    @get:Query("select * from remainder_time")
    val remainderTimeListLive: LiveData<List<RemainderTime>>

    /**
     * Returns null when no row has this id.
     */
    @Query("select * from remainder_time where id=:id")
    fun getRemainder(id: Long): RemainderTime?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRemainderTime(remainderTime: RemainderTime?): Long

    /**
     * Writes all columns of the matching row, and leaves the table unchanged if the key is absent.
     */
    @Update
    fun updateRemainderTime(remainder: RemainderTime?)

    @Delete
    fun deleteRemainderTime(remainder: RemainderTime?)
}
