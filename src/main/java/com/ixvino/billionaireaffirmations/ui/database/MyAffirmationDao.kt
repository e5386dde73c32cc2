/*
 * Room access to my_affirmations: synchronous and LiveData reads of every row, REPLACE inserts,
 * and updates and deletes that match rows by id.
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
interface MyAffirmationDao {
    @get:Query("select * from my_affirmations")
    val myAffirmationsList: List<MyAffirmation>

    @get:Query("select * from my_affirmations")
    val myAffirmationListLive: LiveData<List<MyAffirmation>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMyAffirmationList(affirmations: List<MyAffirmation>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMyAffirmation(myAffirmation: MyAffirmation): Long

    /**
     * Writes all columns of the row whose id matches, and changes nothing if there is none.
     */
    @Update
    fun updateMyAffirmation(myAffirmation: MyAffirmation)

    @Delete
    fun deleteMyAffirmation(affirmations: MyAffirmation)

    /**
     * Removes each listed row by id, and skips ids that are not present.
     */
    @Delete
    fun deleteMyAffirmationList(affirmations: List<MyAffirmation>)
}
