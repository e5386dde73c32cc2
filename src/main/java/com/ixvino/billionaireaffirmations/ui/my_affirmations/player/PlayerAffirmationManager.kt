/*
 * Gathers affirmations that have a saved recording into one list of PlayerAffirmations, then
 * either opens the player screen with that list or shows a toast. For plain Affirmation items, the
 * recording file name comes from AffirmationPreferences, keyed by the affirmation id.
 * MyAffirmation items and playlist rows carry their own path. verify and
 * getAffirmationWithRecordings both accept up to two ready-made lists, such as the ones the
 * converter methods return, and append them after the Affirmation-derived entries.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.player

import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.database.MyAffirmation
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylist
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylistAffirmation
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import com.google.gson.Gson

class PlayerAffirmationManager(val context: Context) {
    private val TAG = "PlayerAffirmationManage"
    /**
     * Lookup of saved recording file names by affirmation id, shared by every recording check in
     * this class.
     */
    var affirmationPreferences = AffirmationPreferences(context)
    /**
     * Checks whether a recording file is saved for the affirmation
     *
     * @param affirmation the affirmation to check
     * @return true if recording is set else false
     */
    fun doesAffirmationHaveRecording(affirmation: Affirmation): Boolean {
        // A null file name and an empty one both count as having no recording.
        val fileName = affirmationPreferences.getSavedAffirmationFileName(affirmation.id)
        return !fileName.isNullOrEmpty()
    }

    //return player AfiirmationList from myaffirmation
    fun getPlayerAffirmationFromMyAffirmation(list: List<MyAffirmation>):List<PlayerAffirmations> {
        val playerList: MutableList<PlayerAffirmations> = ArrayList()
        if (list.isNotEmpty()) {
            // Items with an empty path are dropped and input order is kept; the numeric id becomes
            // a String for the player.
            val recordedAfflist = list.filter {
                it.path.isNotEmpty()
            }
            if (recordedAfflist.isNotEmpty()) {
                val affList: List<PlayerAffirmations> = recordedAfflist.map {
                    PlayerAffirmations(it.id.toString(), it.content, it.path)
                }
                if (affList.isNotEmpty()) {
                    playerList.addAll(affList)
                }
            }
        }
        return playerList
    }
    //return player AfiirmationList from PlayList
    fun getPlayerAffirmationFromPlayList(db: BillionaireAffirmationDatabase, playlists: List<MyPlaylist>):List<PlayerAffirmations> {
        val list: MutableList<PlayerAffirmations> = ArrayList()

        playlists.forEach {
            // One query runs synchronously per playlist, and the results are concatenated in
            // playlist order with no de-duplication. An affirmation found in two playlists
            // therefore appears twice.
            val playListAffList = db.myPlaylistAffirmation().getMyPlaylistAffirmationListFiltered(it.id)
            if (playListAffList.isNotEmpty()) {

                val recordedAfflist = playListAffList.filter { !it.path.isNullOrEmpty() }
                if(recordedAfflist.isNotEmpty()) {
                    val affList = recordedAfflist.map {
                        // The filter above drops null and empty paths, so the non-null assertion
                        // holds here.
                        PlayerAffirmations(it.id.toString(), it.content, it.path!!)
                    }
                    if (affList.isNotEmpty()) {
                        list.addAll(affList)
                    }
                }
            }
        }
        return list
    }

    /**
     * Builds the same list as getAffirmationWithRecordings and hands it to play. For example,
     * itemLists [[a, b], [c]] where only b has a saved file, plus a two-item
     * playerAffirmationList, gives b followed by those two items.
     */
    fun verify(itemLists:Array<List<Affirmation>>,playerAffirmationList:List<PlayerAffirmations> = ArrayList(),playerAffirmationList2:List<PlayerAffirmations> = ArrayList()){
        val list: MutableList<PlayerAffirmations> = ArrayList()
        itemLists.forEach {
            //get affirmations which have recording
            if (it.isNotEmpty()) {
                val recordedAfflist = it.filter {
                    // The file name is read once here and again in the map below, which asserts it
                    // is non-null. The preferences must therefore not change between the two
                    // reads.
                    !affirmationPreferences.getSavedAffirmationFileName(it.id).isNullOrEmpty()
                }
                if (recordedAfflist.isNotEmpty()) {
                    val affList: List<PlayerAffirmations> = recordedAfflist.map {
                        PlayerAffirmations(
                            it.id,
                            it.content,
                            affirmationPreferences.getSavedAffirmationFileName(it.id)!!
                        )
                    }
                    if (affList.isNotEmpty()) {
                        list.addAll(affList)
                    }
                }
            }
        }
        // Extra lists go after all Affirmation entries, the first before the second, with no
        // duplicate removal.
        if(playerAffirmationList.isNotEmpty()){
            list.addAll(playerAffirmationList)
        }
        if(playerAffirmationList2.isNotEmpty()){
            list.addAll(playerAffirmationList2)
        }
        //show error toast or open player activity
        play(list)
    }

    fun play(results: List<PlayerAffirmations>) {
        // An empty list only shows a toast; no activity is started.
        if (results.isEmpty()) {
            Toast.makeText(context, "No Affirmation with Recording found", Toast.LENGTH_SHORT)
                .show()
        } else {
            // The player receives the whole list as one JSON string under the key "list", using
            // the PlayerAffirmations field names id, title and path.
            val intent = Intent(context, PlayerAffirmationActivity::class.java).putExtra(
                "list",
                Gson().toJson(results)
            )
            context.startActivity(intent)
        }
    }

    /**
     * Same collection steps and order as verify, but the list is returned instead of being played.
     */
    fun getAffirmationWithRecordings(itemLists:Array<List<Affirmation>>, playerAffirmationList:List<PlayerAffirmations> = ArrayList(), playerAffirmationList2:List<PlayerAffirmations> = ArrayList()): List<PlayerAffirmations> {
        val list: MutableList<PlayerAffirmations> = ArrayList()
        itemLists.forEach {
            //get affirmations which have recording
            if (it.isNotEmpty()) {
                val recordedAfflist = it.filter {
                    !affirmationPreferences.getSavedAffirmationFileName(it.id).isNullOrEmpty()
                }
                if (recordedAfflist.isNotEmpty()) {
                    val affList: List<PlayerAffirmations> = recordedAfflist.map {
                        PlayerAffirmations(
                            it.id,
                            it.content,
                            affirmationPreferences.getSavedAffirmationFileName(it.id)!!
                        )
                    }
                    if (affList.isNotEmpty()) {
                        list.addAll(affList)
                    }
                }
            }
        }
        if(playerAffirmationList.isNotEmpty()){
            list.addAll(playerAffirmationList)
        }
        if(playerAffirmationList2.isNotEmpty()){
            list.addAll(playerAffirmationList2)
        }

        return list
    }


}
