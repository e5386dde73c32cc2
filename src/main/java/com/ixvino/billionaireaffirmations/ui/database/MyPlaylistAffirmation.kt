package com.ixvino.billionaireaffirmations.ui.database

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "my_playlist_affirmations")
class MyPlaylistAffirmation {
    @PrimaryKey(autoGenerate = true)
    var id = 0
    var playlist_id: Long = 0
    /**
     * Nullable here, unlike the other text fields, so callers must handle a missing path.
     */
    var path: String? = null
    var content = ""
    var tags = ""

    /**
     * Not stored by Room; it holds UI selection state only.
     */
    @Ignore
    var isSelected = false
    override fun equals(obj: Any?): Boolean {
        if (obj is MyPlaylistAffirmation) {
            return obj.id == id
        }
        return super.equals(obj)
    }
}
