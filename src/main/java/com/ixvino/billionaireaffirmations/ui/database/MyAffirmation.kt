/*
 * Room entity for affirmations the user creates, stored in my_affirmations. Room assigns id on
 * insert while it is 0, and equals compares only id.
 */
package com.ixvino.billionaireaffirmations.ui.database

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "my_affirmations")
class MyAffirmation {
    @PrimaryKey(autoGenerate = true)
    var id = 0

    /**
     * Not stored by Room; it holds UI selection state only.
     */
    @Ignore
    var isSelected = false
    var plays: Long = 0
    var content = ""
    var tags = ""
    var path = ""
    override fun equals(obj: Any?): Boolean {
        if (obj is MyAffirmation) {
            return obj.id == id
        }
        return super.equals(obj)
    }
}
