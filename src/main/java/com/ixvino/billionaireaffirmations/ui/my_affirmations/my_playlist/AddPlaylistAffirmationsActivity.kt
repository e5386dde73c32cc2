/*
 * Lets the user pick affirmations from two sources and add copies of them to one playlist, which
 * arrives as a JSON string in the "playlist" intent extra. In onCreate, two LiveData queries fill
 * two RecyclerView adapters, and each update re-checks whether the empty placeholder should show.
 * The add button stays hidden until validateSelected finds a selected row in either adapter.
 * Pressing it asks for confirmation, then inserts one MyPlaylistAffirmation per selected row on a
 * worker thread, raises the playlist's counter by the same total and closes the screen.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylist
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylistAffirmation
import com.ixvino.billionaireaffirmations.ui.database.addToCounter
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson

import kotlin.concurrent.thread

class AddPlaylistAffirmationsActivity : AppCompatActivity() {

    private lateinit var adapterSelectedAffirmations: MAffirmationFrmCatsAdapter
    private lateinit var adapterAddedAffirmations: MAffirmationAdapter
    private lateinit var db: BillionaireAffirmationDatabase
    /**
     * Null when the extra is missing, because Gson returns null for null input; the insert path
     * dereferences it with !!, so a playlist must have been passed.
     */
    private var playlist: MyPlaylist? = null
    lateinit var emptyCategoriesLayout: LinearLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_playlist_affirmations)

        supportActionBar?.title = "Add to Playlist"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val gson = Gson()
        playlist = gson.fromJson<MyPlaylist>(intent.extras?.getString("playlist"), MyPlaylist::class.java)
        supportActionBar?.subtitle = playlist?.title

        // getInstance is asserted non-null here, so every later database call uses db without
        // checks.
        db = BillionaireAffirmationDatabase.getInstance(this)!!
        adapterSelectedAffirmations = MAffirmationFrmCatsAdapter(this)
        findViewById<RecyclerView>(R.id.rv_selected_affirmations).adapter = adapterSelectedAffirmations
        adapterAddedAffirmations = MAffirmationAdapter(this)
        findViewById<RecyclerView>(R.id.rv_added_affirmations).adapter = adapterAddedAffirmations

        emptyCategoriesLayout = findViewById(R.id.empty_categories_layout)
        findViewById<ExtendedFloatingActionButton>(R.id.btn_remove_selected).visibility = View.GONE

        // Each emission replaces the adapter's list with a mutable copy, so any earlier selection
        // in that adapter is dropped when the table changes.
        db.myAffirmationsDao().myAffirmationListLive.observe(this, { list ->
            adapterAddedAffirmations.changeList(list.toMutableList())
            validateEmpty()
        })
        db.affirmationsDao().affirmationsListLive.observe(this, { list ->
            adapterSelectedAffirmations.changeList(list.toMutableList())
            validateEmpty()
        })

        findViewById<ExtendedFloatingActionButton>(R.id.btn_remove_selected).setOnClickListener {
            addSelectedAction()
        }
    }

    private fun addSelectedAction() {
        // Both selections are captured when the button is pressed, so changing them while the
        // dialog is open does not change what gets inserted.
        val selectedList = adapterSelectedAffirmations.list.filter { it.isSelected }
        val addedList = adapterAddedAffirmations.list.filter { it.isSelected }
        // The combined total drives the dialog title and the counter; for example, 2 rows from the
        // first list plus 1 from the second gives "Adding ( 3 Affirmations)" and adds 3 to the
        // counter.
        val sizeOfSelectedAffirmations = selectedList.size + addedList.size
        if (sizeOfSelectedAffirmations == 0) {
            Toast.makeText(this, "No Affirmation Selected for Addition", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("Adding ( $sizeOfSelectedAffirmations Affirmation${if (sizeOfSelectedAffirmations == 1) "" else "s"})")
            .setMessage("Are you sure you want to add all selected affirmations?")
            .setPositiveButton("Yes") { _, _ ->
                // Database inserts run off the main thread
                thread {
                    // The preferences object is built inside the worker thread, so the file-name
                    // lookups below also run off the main thread.
                    val affirmationPreferences = AffirmationPreferences(this)
                    selectedList.forEach {
                        MyPlaylistAffirmation().let { m ->
                            m.tags = it.affirmation_category
                            m.content = it.content
                            // Rows from the general list have no path of their own, so their audio
                            // file name is looked up by affirmation id; rows from the second list
                            // reuse their stored path.
                            m.path = affirmationPreferences.getSavedAffirmationFileName(it.id)
                            m.playlist_id = playlist!!.id
                            db.myPlaylistAffirmation().insertMyPlaylistAffirmation(m)
                        }
                    }
                    addedList.forEach {
                        MyPlaylistAffirmation().let { m ->
                            m.tags = it.tags
                            m.content = it.content
                            m.path = it.path
                            m.playlist_id = playlist!!.id
                            db.myPlaylistAffirmation().insertMyPlaylistAffirmation(m)
                        }
                    }
                    // The counter is updated only after every insert above has run, using the size
                    // captured before the dialog.
                    db.myPlaylistDao().addToCounter(playlist!!.id, sizeOfSelectedAffirmations)
                    finish()
                }
            }
            .setNegativeButton("No", null)
            .create().show()
    }

    private fun validateEmpty() {
        // The placeholder shows only when both lists are empty; one non-empty list is enough to
        // hide it.
        if (adapterSelectedAffirmations.list.isNotEmpty() || adapterAddedAffirmations.list.isNotEmpty()) {
            emptyCategoriesLayout.visibility = View.GONE
        } else {
            emptyCategoriesLayout.visibility = View.VISIBLE
        }
    }

    fun validateSelected() {
        // The add button is shown while either adapter reports a selected item and hidden
        // otherwise.
        findViewById<ExtendedFloatingActionButton>(R.id.btn_remove_selected).visibility =
            if (adapterSelectedAffirmations.isHavingSelectedItems() || adapterAddedAffirmations.isHavingSelectedItems()) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The action bar's Up arrow behaves exactly like the system back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
}
