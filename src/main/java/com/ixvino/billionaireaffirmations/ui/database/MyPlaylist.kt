package com.ixvino.billionaireaffirmations.ui.database

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "my_playlist")
class MyPlaylist {
    /**
     * An id of 0 means not yet stored; Room assigns the next rowid on insert. Playlist rows of
     * my_playlist_affirmations point at it through playlist_id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var title = ""
    var counter: Long = 0

    @Ignore
    var isSelected = false
}
