/*
 * Shows the affirmations of one playlist, which arrives as JSON under the "playlist" extra, and
 * keeps them in sync with a live database query. Each emission from the query replaces the
 * adapter's list and toggles the empty-state view. The remove button works on items whose
 * isSelected flag is set: after the user confirms, it deletes those rows and lowers the playlist's
 * counter off the main thread, and the live query then refreshes the screen. Playback loads its
 * data on a worker thread and hands it to PlayerAffirmationManager on the UI thread, while both
 * add entry points forward the original extras to AddPlaylistAffirmationsActivity.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylist
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylistAffirmation
import com.ixvino.billionaireaffirmations.ui.database.addToCounter
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmationManager
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson
import kotlin.concurrent.thread

class MyPlayListActivity : AppCompatActivity() {



    private lateinit var adapter: MyPlaylistAffirmationAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_play_list)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val gson = Gson()
        // Rebuilds the MyPlaylist object that MyPlaylistAdapter serialised with Gson, and its id
        // drives every query on this screen.
        val playlist = gson.fromJson(intent.extras?.getString("playlist"), MyPlaylist::class.java)

        supportActionBar?.title = playlist.title



        adapter = MyPlaylistAffirmationAdapter(this)

        findViewById<RecyclerView>(R.id.rv_my_playlist_affirmation)
            .adapter = adapter

        // The button stays hidden until validateSelected finds a selected item.
        findViewById<Button>(R.id.btn_remove_selected).visibility =   View.GONE
        // Hidden until the observer reports an empty result.
        findViewById<LinearLayout>(R.id.empty_affirmation).visibility =   View.GONE


        val db = BillionaireAffirmationDatabase.getInstance(this)!!

        // The observer is tied to this activity's lifecycle and runs again on every change to this
        // playlist's rows. An empty result also shows the empty-state view.
        db.myPlaylistAffirmation().getMyPlaylistAffirmationListFilteredLive(playlist.id)
            .observe(this, object : Observer<List<MyPlaylistAffirmation>>{
                override fun onChanged(t: List<MyPlaylistAffirmation>) {

                    if (t.isEmpty()){
                        findViewById<LinearLayout>(R.id.empty_affirmation).visibility =   View.VISIBLE
                    }else{
                        findViewById<LinearLayout>(R.id.empty_affirmation).visibility =   View.GONE
                    }

                    adapter.changeList(t.toMutableList())

                }
            })

        findViewById<Button>(R.id.btn_remove_selected).setOnClickListener {
            // Selection is read from the isSelected flags on the adapter's current items, which
            // the row checkboxes set.
            val selected = adapter.list.filter { it.isSelected }
            if (selected.isEmpty()) {
                Toast.makeText(this, "No Affirmation Selected for delete", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            AlertDialog.Builder(this)
                .setTitle("Deleting ( ${selected.size} Affirmation${if (selected.size == 1) "" else "s"})")
                .setMessage("Are you sure you want to delete all selected affirmations?")
                .setPositiveButton("Yes") { _, _ ->
                    thread {
                        db.myPlaylistAffirmation().deleteMyPlaylistAffirmationList(selected)
                        // The counter falls by the number of deleted rows, so deleting 3 adds -3,
                        // which keeps the "N affirmations" text in MyPlaylistAdapter matching.
                        db.myPlaylistDao().addToCounter(playlist.id, -selected.size)
                    }
                }
                .setNegativeButton("No", null)
                .create()
                .show()
        }

        findViewById<RelativeLayout>(R.id.btn_play_affirmations_0)
            .setOnClickListener{

                // The playlist's affirmations are gathered on a worker thread, and only the final
                // step moves back to the UI thread.
                thread {

                    val playerManager = PlayerAffirmationManager(this)

                    val _list = playerManager.getPlayerAffirmationFromPlayList(db, listOf(playlist))

                    runOnUiThread {

                        playerManager.verify(arrayOf(), _list)
                    }
                }



            }


        findViewById<ExtendedFloatingActionButton>(R.id.btn_add_affirmation_playlist)
            .setOnClickListener {


                // The same extras, including the "playlist" JSON, go to the next screen; the
                // non-null assertion requires this activity to have been started with extras.
                startActivity(Intent(this, AddPlaylistAffirmationsActivity::class.java)
                    .putExtras(intent.extras!!)
                )


            }

    }


    /**
     * Called whenever a row's selection may have changed, and shows the remove button only while
     * at least one item is selected.
     */
    fun validateSelected(){

        findViewById<Button>(R.id.btn_remove_selected).visibility =   if (adapter.isHavingSelectedItems()) View.VISIBLE else  View.GONE

    }


    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_playlist, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){


            // Does the same as the floating add button, then falls through to the superclass call.
            R.id.action_add_affirmations->{

                startActivity(Intent(this, AddPlaylistAffirmationsActivity::class.java)
                    .putExtras(intent.extras!!)
                )
            }



            // The up arrow enabled in onCreate acts like back, and returning true marks the event
            // as handled.
            android.R.id.home -> {
                onBackPressed()
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }
}
