/*
 * Room access to the Affirmation table: plain and LiveData reads of all rows or of one category,
 * and inserts that replace any row with the same id.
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
interface AffirmationDao {
    /**
     * Runs synchronously, and Room throws if it is called on the main thread because the builder
     * does not allow that.
     */
    @get:Query("select * from Affirmation")
    val affirmationsList: List<Affirmation>

    @get:Query("select * from Affirmation")
    val affirmationsListLive: LiveData<List<Affirmation>>

    /**
     * Matches affirmation_category_id exactly. The LiveData emits again whenever the Affirmation
     * table changes.
     */
    @Query("select * from Affirmation Where affirmation_category_id=:category_id")
    fun getAffirmationsFilterListLive(category_id: String): LiveData<List<Affirmation>>

    /**
     * With REPLACE, a row whose id already exists is overwritten instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAffirmationList(affirmation: List<Affirmation>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAffirmation(affirmation: Affirmation)

    @Update
    fun updateAffirmation(affirmation: Affirmation)

    /**
     * Deletes the row that has this object's id, and does nothing if no such row exists.
     */
    @Delete
    fun deleteAffirmation(affirmation: Affirmation?)

    @Delete
    fun deleteAffirmationList(affirmation: List<Affirmation>)
}
