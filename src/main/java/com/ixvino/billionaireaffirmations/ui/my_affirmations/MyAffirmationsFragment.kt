/*
 * Builds the screen that lists three kinds of saved items (category affirmations, user-added
 * affirmations and playlists), each in its own RecyclerView. Room LiveData queries feed each
 * adapter and toggle a matching empty-state layout, so the lists refresh whenever the database
 * changes. Database writes (insert playlist, delete affirmations) run on plain background threads,
 * and the observers then redraw the lists. Selection lives in the adapters' items:
 * validateSelected shows or hides the delete button, and the delete and play actions read the
 * adapters' lists. The fields are lateinit and set in onCreateView, so any method touching them
 * must run after the view exists.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylist
import com.ixvino.billionaireaffirmations.ui.home.add_affirmation.CreateAffirmationActivity
import com.ixvino.billionaireaffirmations.ui.my_affirmations.my_affirmation.MyAffirmationAdapter
import com.ixvino.billionaireaffirmations.ui.my_affirmations.my_affirmation.MyAffirmationFrmCatsAdapter
import com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist.MyPlaylistAdapter
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmationManager
import com.ixvino.fbads.BannerHelper
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import kotlin.concurrent.thread

class MyAffirmationsFragment : Fragment() {

    /**
     * Kept so validateSelected can look up the delete button after onCreateView has returned.
     */
    private lateinit var root: View

    private lateinit var db: BillionaireAffirmationDatabase
    private lateinit var adapterSelectedAffirmations: MyAffirmationFrmCatsAdapter
    private lateinit var adapterAddedAffirmations: MyAffirmationAdapter
    private lateinit var adapterMyPlaylist: MyPlaylistAdapter
    lateinit var emptyCategoriesLayout: LinearLayout
    lateinit var emptyAddedAffirmationsLayout: LinearLayout
    lateinit var emptyPlaylistLayout: LinearLayout
    /**
     * Assigned only when the create-playlist button is clicked; the cancel and save listeners read
     * it later, which works because they can only fire after the dialog has been created and
     * shown.
     */
    private lateinit var dialog: AlertDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_my_affirmations, container, false)

        emptyCategoriesLayout = root.findViewById(R.id.empty_categories_layout)
        emptyAddedAffirmationsLayout = root.findViewById(R.id.empty_added_affirmation_layout)
        emptyPlaylistLayout = root.findViewById(R.id.empty_playlists_layout)

        // Hidden until each LiveData's first emission decides whether its list is empty, so an
        // empty-state view does not flash before data arrives.
        emptyCategoriesLayout.visibility = GONE
        emptyAddedAffirmationsLayout.visibility = GONE
        emptyPlaylistLayout.visibility = GONE

        // The getInstance result is force-unwrapped, so a null instance throws here and the screen
        // fails to open.
        db = BillionaireAffirmationDatabase.getInstance(requireContext())!!


        // Each adapter gets this fragment so it can call back into it, for example
        // validateSelected when an item's selection changes.
        this.adapterSelectedAffirmations = MyAffirmationFrmCatsAdapter(this)
        root.findViewById<RecyclerView>(R.id.rv_selected_affirmations)
            .adapter = adapterSelectedAffirmations

        this.adapterAddedAffirmations = MyAffirmationAdapter(this)
        root.findViewById<RecyclerView>(R.id.rv_added_affirmations)
            .adapter = adapterAddedAffirmations

        this.adapterMyPlaylist = MyPlaylistAdapter(requireContext(), fragment = this)
        root.findViewById<RecyclerView>(R.id.rv_my_playlist)
            .adapter = adapterMyPlaylist

        val btnRemoveSelected = root.findViewById<ExtendedFloatingActionButton>(R.id.btn_remove_selected)
        btnRemoveSelected.visibility = GONE

        // Observing with viewLifecycleOwner ties the observer to the view, so it stops when the
        // view is destroyed and is not added twice when the view is recreated. Each emission
        // replaces the adapter's list with a mutable copy, and the empty check then reads the
        // adapter's list.
        db.myAffirmationsDao().myAffirmationListLive.observe(viewLifecycleOwner) {
            adapterAddedAffirmations.changeList(it.toMutableList())

            if (adapterAddedAffirmations.list.isNotEmpty()) {
                emptyAddedAffirmationsLayout.visibility = GONE
            } else {
                emptyAddedAffirmationsLayout.visibility = VISIBLE
            }

        }

        db.affirmationsDao().affirmationsListLive.observe(viewLifecycleOwner) {
            adapterSelectedAffirmations.changeList(it.toMutableList())

            if (adapterSelectedAffirmations.list.isNotEmpty()) {
                emptyCategoriesLayout.visibility = GONE
            } else {
                emptyCategoriesLayout.visibility = VISIBLE
            }

        }

        db.myPlaylistDao().myPlaylistListLive.observe(viewLifecycleOwner) {
            adapterMyPlaylist.changeList(it.toMutableList())

            if (adapterMyPlaylist.list.isNotEmpty()) {
                emptyPlaylistLayout.visibility = GONE
            } else {
                emptyPlaylistLayout.visibility = VISIBLE
            }

        }

        root.findViewById<ExtendedFloatingActionButton>(R.id.btn_add_affirmation).setOnClickListener { _ ->
            val intent = Intent(requireContext(), CreateAffirmationActivity::class.java)
            startActivity(intent)
        }

        btnRemoveSelected.setOnClickListener {
            removeSelectedAction()
        }

        root.findViewById<ExtendedFloatingActionButton>(R.id.btn_create_playlist).setOnClickListener {
            val dialogView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_add_new_playlist, null, false)

            dialogView.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener {
                dialog.dismiss()
            }

            dialogView.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
                val tag = dialogView.findViewById<EditText>(R.id.edt_add_new_tag)

                val value = tag.text.toString()
                // A blank name shows a toast and keeps the dialog open. Only a zero-length string
                // counts as blank, so a name of spaces is accepted.
                if (value.isNotEmpty()) {
                    // The insert runs off the main thread, and the dialog is dismissed without
                    // waiting for it. The new playlist appears when the myPlaylistListLive
                    // observer fires.
                    thread {
                        val myPlaylist = MyPlaylist().apply {
                            title = value
                        }
                        db.myPlaylistDao().insertMyPlaylist(myPlaylist)
                    }
                    dialog.dismiss()
                } else {
                    Toast.makeText(requireContext(), "No Playlist Name entered", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            // A new dialog and view are built on every click and replace the previous dialog
            // reference.
            dialog = AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .create()

            dialog.show()
        }

        root.findViewById<RelativeLayout>(R.id.btn_play_affirmations_0).setOnClickListener {
            playSelected()
        }

        root.findViewById<ExtendedFloatingActionButton>(R.id.btn_play_affirmations_1)
            .setOnClickListener {
                playSelected()
            }

        // Both banner containers get their own BannerHelper with the same ad string resource. The
        // helper instances are not stored.
        root.findViewById<LinearLayout>(R.id.banner_container_1)
            .apply {
                BannerHelper(
                    requireContext(),
                    this,
                    getString(R.string.ads_banner)
                )
            }

        root.findViewById<LinearLayout>(R.id.banner_container_2)
            .apply {
                BannerHelper(
                    requireContext(),
                    this,
                    getString(R.string.ads_banner)
                )
            }

        return root
    }

    /**
     * Asks for confirmation, then deletes the selected category and added affirmations. Selected
     * playlists are never deleted here; selecting one only adds a warning to the message.
     */
    private fun removeSelectedAction() {
        var message = ""

        // The selections are captured now, so the positive button deletes exactly what was
        // selected when the dialog opened, even if the lists change while it is shown.
        val selectedAffirmations =
            adapterSelectedAffirmations.list.filter { it.isSelected }
        val selectedAddedAffirmations =
            adapterAddedAffirmations.list.filter { it.isSelected }
        val selectedPlaylist =
            adapterMyPlaylist.list.filter { it.isSelected }


        if (selectedPlaylist.isNotEmpty()) {
            message += "Playlists cannot be deleted from here.\n\n"
        }

        // Playlists are left out of the count. If only playlists are selected, the count is 0 and
        // the method stops at the toast.
        val selectedItemsCount = selectedAffirmations.size + selectedAddedAffirmations.size

        if (selectedItemsCount == 0) {
            Toast.makeText(requireContext(), "No Affirmation Selected for delete", Toast.LENGTH_SHORT).show()
            return
        }
        message += "Are you sure you want to delete all selected affirmations?"
        // Title pluralises on the count: 1 gives "Deleting ( 1 Affirmation)" and 3 gives "Deleting
        // ( 3 Affirmations)".
        AlertDialog.Builder(requireContext())
            .setTitle("Deleting ( $selectedItemsCount Affirmation${if (selectedItemsCount == 1) "" else "s"})")
            .setMessage(message)
            .setPositiveButton("Yes") { _, _ ->
                thread {
                    // Both deletes run in one background thread, one after the other. The list
                    // observers then refresh the adapters and empty-state layouts.
                    db.affirmationsDao().deleteAffirmationList(selectedAffirmations)
                    db.myAffirmationsDao().deleteMyAffirmationList(selectedAddedAffirmations)
                }
            }
            .setNegativeButton("No", null)
            .create()
            .show()
    }

    /**
     * The player manager is created on the main thread with the fragment's context. Building the
     * player lists runs in a background thread, and verify is posted back to the UI thread.
     */
    private fun playSelected() {
        val playerAffirmationManager = PlayerAffirmationManager(requireContext())

        thread {
            // The whole category list is passed as the first element of a one-element array,
            // alongside the converted added-affirmation and playlist lists.
            val selectedAffirmations = adapterSelectedAffirmations.list

            val myAffirmations = playerAffirmationManager
                .getPlayerAffirmationFromMyAffirmation(adapterAddedAffirmations.list)

            // The database is passed in so the manager can resolve each playlist's contents while
            // still on the background thread.
            val myPlaylists =
                playerAffirmationManager.getPlayerAffirmationFromPlayList(db, adapterMyPlaylist.list)


            requireActivity().runOnUiThread {
                playerAffirmationManager.verify(
                    arrayOf(selectedAffirmations),
                    myAffirmations,
                    myPlaylists
                )
            }
        }
    }

    private fun playSelectedOriginal() {
        val playerAffirmationManager = PlayerAffirmationManager(requireContext())

        thread {
            val selectedAffirmations =
                adapterSelectedAffirmations.list.filter { it.isSelected }

            val myAffirmations = playerAffirmationManager
                .getPlayerAffirmationFromMyAffirmation(adapterAddedAffirmations.list.filter { it.isSelected })

            val myPlaylists = playerAffirmationManager
                .getPlayerAffirmationFromPlayList(db, adapterMyPlaylist.list.filter { it.isSelected })


            requireActivity().runOnUiThread {
                playerAffirmationManager.verify(
                    arrayOf(selectedAffirmations),
                    myAffirmations,
                    myPlaylists
                )
            }
        }
    }

    /**
     * Shows the delete button when any of the three adapters reports a selected item and hides it
     * otherwise. It reads root and the adapters, so it must only be called after onCreateView.
     */
    fun validateSelected() {
        val btnDelete =
            root
                .findViewById<ExtendedFloatingActionButton>(
                    R.id.btn_remove_selected
                )

        if (adapterSelectedAffirmations.isHavingSelectedItems()
            || adapterAddedAffirmations.isHavingSelectedItems()
            || adapterMyPlaylist.isHavingSelectedItems()
        ) {
            btnDelete.visibility = VISIBLE
        } else {
            btnDelete.visibility = GONE
        }

    }
}
