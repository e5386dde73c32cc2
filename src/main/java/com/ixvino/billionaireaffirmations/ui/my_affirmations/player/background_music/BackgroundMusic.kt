/*
 * Mutable holder for one background track; each field defaults to empty.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.player.background_music

class BackgroundMusic {

    var id: String = ""
    var title: String = ""
    var url: String = ""
    var is_premium: String = ""

}
