/*
 * Callback through which an implementer receives a chosen MyPlaylist.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist

import com.ixvino.billionaireaffirmations.ui.database.MyPlaylist

interface MyPlayListListener {

    fun usePlayList(pl: MyPlaylist)

}
