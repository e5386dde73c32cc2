/*
 * Plain mutable holder that Gson fills from the scroll list JSON by field name; play counts, day
 * and duration are kept as nullable strings.
 */
package com.ixvino.billionaireaffirmations.ui.scrolls

class Scrolls {

    var id = ""
    var title = ""
    var sub_title = ""
    var picture: String? = null

    var recording_default: String? = null
    var recording_custom: String? = null
    var audio: String? = null

    var total_plays: String? = null
    var today_plays: String? = null

    var today: String? = null
    var duration: String? = null

    var scrolls: List<ScrollsParagraphs> = emptyList()
}
