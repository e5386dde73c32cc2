/*
 * Room access to the tags table. It offers reads of all tags as a list or LiveData, REPLACE
 * inserts, and updates and deletes matched by primary key.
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
interface TagDao {
    @get:Query("select * from tags")
    val tagsList: List<Tag>

    /**
     * Emits again each time the tags table changes.
     */
    @get:Query("select * from tags")
    val tagsListLive: LiveData<List<Tag>>

    /**
     * A tag whose key already exists overwrites the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTagList(tags: List<Tag>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTag(tag: Tag)

    @Update
    fun updateTag(tag: Tag)

    @Delete
    fun deleteTag(tag: Tag)

    @Delete
    fun deleteTagList(tags: List<Tag>)
}
