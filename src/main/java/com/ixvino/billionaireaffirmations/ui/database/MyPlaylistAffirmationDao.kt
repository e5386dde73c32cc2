/*
 * Room access to my_playlist_affirmations. It reads all rows or the rows of one playlist, either
 * directly or as LiveData, and offers REPLACE inserts, updates and deletes matched by id.
 */
package com.ixvino.billionaireaffirmations.ui.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface MyPlaylistAffirmationDao {
    /**
     * The nullable list and element types only make callers check for null. Room still returns a
     * list, which is empty when the table is empty.
     */
    @get:Query("select * from my_playlist_affirmations")
    val myPlaylistAffirmationsList: List<MyPlaylistAffirmation?>?

    @get:Query("select * from my_playlist_affirmations")
    val myPlaylistAffirmationListLive: LiveData<List<MyPlaylistAffirmation?>?>?

    @Query("select * from my_playlist_affirmations where playlist_id=:playlist_id")
    fun getMyPlaylistAffirmationListFiltered(playlist_id: Long): List<MyPlaylistAffirmation>

    /**
     * Same filter as the synchronous version. Room watches the whole table, so this emits again
     * after changes to any playlist, not just this one.
     */
    @Query("select * from my_playlist_affirmations where playlist_id=:playlist_id")
    fun getMyPlaylistAffirmationListFilteredLive(playlist_id: Long): LiveData<List<MyPlaylistAffirmation>>

    /**
     * Rows with an id already present are replaced. New rows with id 0 get fresh ids.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMyPlaylistAffirmationList(affirmations: List<MyPlaylistAffirmation?>?)

    /**
     * Returns the rowid, which is the id given to the new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMyPlaylistAffirmation(myAffirmation: MyPlaylistAffirmation?): Long

    @Update
    fun updateMyPlaylistAffirmation(myAffirmation: MyPlaylistAffirmation?)

    @Delete
    fun deleteMyPlaylistAffirmation(affirmations: MyPlaylistAffirmation?)

    /**
     * Deletes each listed row by its id.
     */
    @Delete
    fun deleteMyPlaylistAffirmationList(affirmations: List<MyPlaylistAffirmation?>?)
}
