/*
 * Room access to my_playlist: reads of all playlists or of one by id, REPLACE inserts, deletes and
 * whole-row updates. The addToCounter extension builds on getMyPlaylist and updateMyPlaylist to
 * change one playlist's counter.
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
interface MyPlayListDao {
    /**
     * Synchronous read of all playlists, so it must run off the main thread.
     */
    @get:Query("select * from my_playlist")
    val myPlaylistList: List<MyPlaylist>

    @get:Query("select * from my_playlist")
    val myPlaylistListLive: LiveData<List<MyPlaylist>>

    /**
     * The id is bound as a string, which is why addToCounter converts its Long with toString.
     */
    @Query("select * from my_playlist where id=:playlistId")
    fun getMyPlaylist(playlistId: String): MyPlaylist

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMyPlaylistList(myPlaylist: List<MyPlaylist>)

    /**
     * An existing playlist with the same id is replaced in full.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMyPlaylist(myPlaylist: MyPlaylist)

    @Delete
    fun deleteMyPlaylist(myPlaylist: MyPlaylist?)

    @Delete
    fun deleteMyPlaylistList(myPlaylist: List<MyPlaylist>)

    /**
     * Writes every column of the row with the same id. addToCounter uses it to save the counter
     * after reading the row, so the two run as separate statements.
     */
    @Update
    fun updateMyPlaylist(myPlaylist: MyPlaylist)
}

/**
 * Reads the playlist by id and saves it with its counter changed by [by].
 */
fun MyPlayListDao.addToCounter(playlistId: Long, by: Int) =
    updateMyPlaylist(getMyPlaylist(playlistId.toString()).apply { counter += by })
