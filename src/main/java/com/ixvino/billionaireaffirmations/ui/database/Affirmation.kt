/*
 * Room entity for a catalogue affirmation, keyed by a string id that the caller supplies. Both
 * equals and hashCode use only id, so two objects with the same id count as one item in sets, maps
 * and list lookups.
 */
package com.ixvino.billionaireaffirmations.ui.database

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity
class Affirmation {
    @PrimaryKey(autoGenerate = false)
    var id: String = ""
    var affirmation_category_id: String = ""
    var affirmation_category: String = ""
    var content: String = ""
    var plays: String = ""

    /**
     * Room does not store this field, so every loaded row starts with it false.
     */
    @Ignore
    var isSelected = false
    override fun equals(obj: Any?): Boolean {
        if (obj is Affirmation) {
            return obj.id == id
        }
        return super.equals(obj)
    }

    override fun hashCode(): Int = id.hashCode()
}
