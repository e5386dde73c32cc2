/*
 * Shows an "add to playlist" dialog as soon as the class is constructed, and copies one
 * affirmation into the playlists the user picks. The source is either a catalog Affirmation or the
 * user's own MyAffirmation, and the catalog one wins if both are given. Each add builds a
 * MyPlaylistAffirmation row from that source, inserts it with the target playlist's id, then bumps
 * that playlist's counter and saves the playlist. There are two paths: the adapter callback adds
 * to one tapped playlist, and the button adds to every checked playlist. The playlist list is
 * loaded on a background thread after the dialog is shown.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.database.MyAffirmation
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylist
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylistAffirmation
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import kotlin.concurrent.thread

class AddToPlayListManager(
    val context: Context,
    val myAffirmation: MyAffirmation? = null,
    val affirmation: Affirmation? = null
) {
    /**
     * Created in init and then read inside the worker threads to resolve the saved file name of a
     * catalog affirmation.
     */
    var affirmationPreferences: AffirmationPreferences

    init {
        affirmationPreferences = AffirmationPreferences(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_add_to_playlist, null)

        // Declared nullable before the listeners exist so the closures below can capture it; it is
        // assigned at the builder call, after all of them are wired.
        var dialog: AlertDialog? = null
        val instance = BillionaireAffirmationDatabase.getInstance(context)
        // The callback receives a single playlist, named it, and writes the row to that playlist
        // alone.
        val adapter = MyPlaylistAdderAdapter(
            context,
            func = {
                thread {
                    val myPlaylistAffirmation = MyPlaylistAffirmation()
                    when {
                        affirmation != null -> {
                            myPlaylistAffirmation.apply {
                                tags = affirmation.affirmation_category
                                content = affirmation.content
                                // For a catalog affirmation the path comes from preferences,
                                // looked up by the affirmation id, rather than from the object
                                // itself.
                                path = affirmationPreferences.getSavedAffirmationFileName(affirmation.id)
                            }
                        }
                        myAffirmation != null -> {
                            myPlaylistAffirmation.apply {
                                tags = myAffirmation.tags
                                content = myAffirmation.content
                                path = myAffirmation.path
                            }
                        }
                        else -> return@thread
                    }
                    myPlaylistAffirmation.playlist_id = it.id
                    instance?.myPlaylistAffirmation()?.insertMyPlaylistAffirmation(myPlaylistAffirmation)
                    // The counter is incremented on the in-memory playlist and the whole object is
                    // then written back, so the stored count grows by one per insert.
                    instance?.myPlaylistDao()?.updateMyPlaylist(it.apply { counter++ })
                    dialog?.dismiss()
                }
                Toast.makeText(context, "Affirmation added to Playlist", Toast.LENGTH_SHORT).show()
            }
        )

        view.findViewById<RecyclerView>(R.id.rv_my_playlist).adapter = adapter

        view.findViewById<Button>(R.id.btn_add_to_selected_playlist).setOnClickListener {
            // Selection is read from the isSelected flag that the adapter's items carry.
            val selectedPlaylists = mutableListOf<MyPlaylist>()
            adapter.list.forEach { myPlaylist ->
                if (myPlaylist.isSelected){
                    selectedPlaylists.add(myPlaylist)
                }
            }
            // An empty selection only shows a toast, so the dialog stays open for another try.
            if (selectedPlaylists.isEmpty()){
                Toast.makeText(context, "No Selected", Toast.LENGTH_SHORT).show()
            }else{
                thread {
                    val myPlaylistAffirmation = MyPlaylistAffirmation()
                    when {
                        affirmation != null -> {
                            myPlaylistAffirmation.apply {
                                tags = affirmation.affirmation_category
                                content = affirmation.content
                                path = affirmationPreferences.getSavedAffirmationFileName(affirmation.id)
                            }
                        }
                        myAffirmation != null -> {
                            myPlaylistAffirmation.apply {
                                tags = myAffirmation.tags
                                content = myAffirmation.content
                                path = myAffirmation.path
                            }
                        }
                        else -> return@thread
                    }
                    // One row object is reused: its playlist_id is set before each insert. For
                    // example, three checked playlists give three inserts, and each of those
                    // playlists' counters rises by 1.
                    selectedPlaylists.forEach {
                        myPlaylistAffirmation.playlist_id = it.id
                        instance?.myPlaylistAffirmation()?.insertMyPlaylistAffirmation(myPlaylistAffirmation)
                        instance?.myPlaylistDao()?.updateMyPlaylist(it.apply { counter++ })
                    }
                    // The dialog closes once, after all selected playlists are written.
                    dialog?.dismiss()
                }
            }
        }
        dialog = AlertDialog.Builder(context).setView(view).create()
        dialog.show()

        // Load the existing playlists in the background
        thread {
            val myPlaylistList = instance?.myPlaylistDao()?.myPlaylistList
            // Whatever list the DAO returns replaces the adapter's contents.
            adapter.changeList(myPlaylistList!!.toMutableList())
        }
    }
}
