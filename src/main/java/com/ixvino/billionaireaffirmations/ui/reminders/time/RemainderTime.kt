/*
 * Room entity for the remainder_time table, holding one reminder per row with its playlist, its
 * times as ISO text and active as "1" or "0".
 */
package com.ixvino.billionaireaffirmations.ui.reminders.time

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "remainder_time")
class RemainderTime() {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    var active: String? = "1"
    var playlist_id: String = ""
    var title: String? = null
    var created_datetime: String? = null
    var next_datetime: String? = null
    var remainderType: String? = null
}
