/*
 * Tests the My Affirmations tab, the playlist screen and the screen that adds affirmations to a
 * playlist. Rows are seeded straight into the database, then the tests check lists, dialogs and
 * what is stored. The helpers own, playlist and inPlaylist write or read through io and hand back
 * the stored entities, so tests compare against ids and paths the database assigned. Most actions
 * follow the same path: click a row control or popup entry, confirm the dialog, then wait until
 * the adapter count or the stored rows match. The playlist test also checks, after each add and
 * removal, that the playlist's row on the home tab shows the new count.
 */
package com.ixvino.billionaireaffirmations

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.ixvino.billionaireaffirmations.ui.database.MyAffirmation
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylist
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylistAffirmation
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist.AddPlaylistAffirmationsActivity
import com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist.MyPlayListActivity
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmationActivity
import com.google.gson.Gson

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyAffirmationsTest : AppTest() {

    private fun myAffirmationsTab() = launchHome().showTab(R.id.navigation_my_affirmations, R.id.rv_added_affirmations)

    private fun HomeActivity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Inserts an own affirmation with a recording named after its text, then reads it back by the
     * returned row id; that id comes back as a Long and is narrowed to the entity's Int id.
     */
    private fun own(content: String) = io {
        val id = db.myAffirmationsDao().insertMyAffirmation(MyAffirmation().apply {
            this.content = content
            path = recording("own-$content.wav")
        })
        db.myAffirmationsDao().myAffirmationsList.first { it.id == id.toInt() }
    }

    /**
     * Inserts a playlist and returns the first stored playlist with that title, so titles should
     * differ within one test.
     */
    private fun playlist(title: String): MyPlaylist = io {
        db.myPlaylistDao().insertMyPlaylist(MyPlaylist().apply { this.title = title })
        db.myPlaylistDao().myPlaylistList.first { it.title == title }
    }

    /**
     * Returns the stored entries of one playlist, looked up by its id.
     */
    private fun inPlaylist(playlist: MyPlaylist) = io { db.myPlaylistAffirmation().getMyPlaylistAffirmationListFiltered(playlist.id) }

    @Test
    fun theTabListsCreatesAPlaylistPlaysAllAndDeletesTheSelected() {
        // One own affirmation plus one picked affirmation with a recording saved under id 91 gives
        // each of the two lists one row.
        own("I earn with ease")
        io { db.affirmationsDao().insertAffirmationList(listOf(Affirmation().apply { id = "91"; content = "Picked one" })) }
        AffirmationPreferences(app).saveAffirmation("91", recording("a91.wav"))
        val home = myAffirmationsTab()
        waitUntil { home.list(R.id.rv_added_affirmations).adapter!!.itemCount == 1 && home.list(R.id.rv_selected_affirmations).adapter!!.itemCount == 1 }
        // No playlists exist yet, so the empty-playlists layout must be shown.
        waitUntil { home.findViewById<View>(R.id.empty_playlists_layout).visibility == View.VISIBLE }

        home.findViewById<View>(R.id.btn_create_playlist).performClick()
        latestDialog().findViewById<EditText>(R.id.edt_add_new_tag).setText("Morning")
        latestDialog().findViewById<View>(R.id.btn_save).performClick()
        waitUntil { home.list(R.id.rv_my_playlist).adapter!!.itemCount == 1 }
        val morning = io { db.myPlaylistDao().myPlaylistList.single() }
        // An entry is put into the new playlist directly, so play all has playlist content to
        // include.
        io { db.myPlaylistAffirmation().insertMyPlaylistAffirmation(MyPlaylistAffirmation().apply { playlist_id = morning.id; content = "From the list"; path = recording("p1.wav") }) }

        home.findViewById<View>(R.id.btn_play_affirmations_1).performClick()
        val player = awaitStarted(home, PlayerAffirmationActivity::class.java)
        // Play all must pass all three recordings in the list extra: the picked one, the own one
        // and the playlist entry.
        listOf("a91.wav", "own-I earn with ease.wav", "p1.wav").forEach { assertTrue(it, player.getStringExtra("list")!!.contains(it)) }

        // The remove button stays hidden until a row is checked.
        home.findViewById<View>(R.id.btn_remove_selected).let { assertEquals(View.GONE, it.visibility) }
        home.list(R.id.rv_added_affirmations).rows()[0].findViewById<CheckBox>(R.id.affirm_selected).performClick()
        home.list(R.id.rv_selected_affirmations).rows()[0].findViewById<CheckBox>(R.id.affirm_selected).performClick()
        // Deleting the checked rows from both lists empties both layouts and also removes the
        // picked affirmation from the database.
        home.findViewById<View>(R.id.btn_remove_selected).performClick()
        dialogWith("Are you sure you want to delete all selected affirmations?").press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { home.findViewById<View>(R.id.empty_added_affirmation_layout).visibility == View.VISIBLE }
        waitUntil { home.findViewById<View>(R.id.empty_categories_layout).visibility == View.VISIBLE }
        assertTrue(io { db.affirmationsDao().affirmationsList.isEmpty() })
    }

    @Test
    fun anOwnAffirmationsRowActions() {
        val first = own("I act today")
        val morning = playlist("Morning")
        val home = myAffirmationsTab()
        val list = home.list(R.id.rv_added_affirmations)
        waitUntil { list.adapter!!.itemCount == 1 }
        // Opens the first row's overflow menu and picks one action from the popup.
        fun choose(action: Int) {
            list.rows()[0].findViewById<View>(R.id.more_options).performClick()
            chooseInPopup(action)
        }
        fun saved() = io { db.myAffirmationsDao().myAffirmationsList }

        choose(R.id.action_add_to_playlist)
        val playlists = latestDialog().findViewById<RecyclerView>(R.id.rv_my_playlist)
        waitUntil { playlists.adapter!!.itemCount == 1 }
        // Picking the playlist copies the affirmation into it with the same recording path.
        playlists.rows()[0].performClick()
        waitUntil { inPlaylist(morning).size == 1 }
        assertEquals(first.path, inPlaylist(morning)[0].path)

        choose(R.id.action_edit_affirmation)
        latestDialog().findViewById<EditText>(R.id.edt_view_affirmation).setText("I act right now")
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { saved()[0].content == "I act right now" }

        // Confirming without recording only shows a toast; the second try clicks the record
        // control twice, and the stored path must then change to a non-empty new one.
        choose(R.id.action_edit_recording)
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("No Recording Found", lastToast())
        choose(R.id.action_edit_recording)
        latestDialog().findViewById<View>(R.id.action_button).apply { performClick(); performClick() }
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { saved()[0].path.let { it.isNotEmpty() && it != first.path } }

        choose(R.id.action_delete_recording)
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        // Deleting the recording keeps the affirmation but clears its path to an empty string.
        waitUntil { saved()[0].path == "" }

        choose(R.id.action_share_affirmation)
        // Sharing goes through a chooser, so the actual share intent is the one carried in
        // EXTRA_INTENT.
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("I act right now"))

        choose(R.id.action_delete_affirmation)
        dialogWith("Are you sure you want to delete 'I act right now'").press(DialogInterface.BUTTON_POSITIVE)
        // Confirming the delete removes the only stored own affirmation.
        waitUntil { saved().isEmpty() }
    }

    @Test
    fun aPlaylistTakesNewAffirmationsPlaysAndRemovesThemAndItsRowCountsThem() {
        val morning = playlist("Morning")
        listOf("I keep going", "I save first", "I invest").forEach { own(it) }
        // The playlist screen receives its playlist as Gson JSON in the playlist extra.
        val extras = Intent(app, MyPlayListActivity::class.java).putExtra("playlist", Gson().toJson(morning))
        val screen = Robolectric.buildActivity(MyPlayListActivity::class.java, extras).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.rv_my_playlist_affirmation)
        assertEquals("Morning", screen.supportActionBar!!.title)

        screen.findViewById<View>(R.id.btn_add_affirmation_playlist).performClick()
        val toAdd = shadowOf(screen).nextStartedActivity
        assertEquals(AddPlaylistAffirmationsActivity::class.java.name, toAdd.className())
        // The intent started by the add button is reused to build the adder, so it gets the same
        // extras.
        val adder = Robolectric.buildActivity(AddPlaylistAffirmationsActivity::class.java, toAdd).setup().get()
        val own = adder.findViewById<RecyclerView>(R.id.rv_added_affirmations)
        waitUntil { own.adapter!!.itemCount == 3 }
        // Pressing with nothing checked only shows a toast; after all three rows are checked, the
        // confirmation names that count.
        adder.findViewById<View>(R.id.btn_remove_selected).performClick()
        assertEquals("No Affirmation Selected for Addition", lastToast())
        own.rows().forEach { it.findViewById<CheckBox>(R.id.affirm_selected).performClick() }
        adder.findViewById<View>(R.id.btn_remove_selected).performClick()
        dialogWith("Adding ( 3 Affirmations)").press(DialogInterface.BUTTON_POSITIVE)
        // Confirming finishes the adder, and the playlist screen must then show three rows.
        waitUntil { adder.isFinishing }
        waitUntil { rows.adapter!!.itemCount == 3 }

        screen.findViewById<View>(R.id.btn_play_affirmations_0).performClick()
        assertTrue(awaitStarted(screen, PlayerAffirmationActivity::class.java).getStringExtra("list")!!.contains("own-I invest.wav"))

        val home = myAffirmationsTab()
        // Waits until the tab's single playlist row shows the given count in its text, so every
        // change is also checked from the home tab.
        fun counted(n: Int) = waitUntil {
            home.list(R.id.rv_my_playlist).rows().singleOrNull()?.let { texts(it).contains("$n affirmations") } == true
        }
        counted(3)
        // Adding one more affirmation from the tab's overflow menu must raise the count to four.
        home.list(R.id.rv_added_affirmations).rows()[0].findViewById<View>(R.id.more_options).performClick()
        chooseInPopup(R.id.action_add_to_playlist)
        val playlists = latestDialog().findViewById<RecyclerView>(R.id.rv_my_playlist)
        waitUntil { playlists.adapter!!.itemCount == 1 }
        playlists.rows()[0].performClick()
        counted(4)

        waitUntil { rows.adapter!!.itemCount == 4 }
        rows.rows()[0].findViewById<View>(R.id.more_options).performClick()
        // Removing one entry through its menu leaves three, and the first remaining entry still
        // has a recording path.
        chooseInPopup(R.id.action_remove_from_playlist)
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { inPlaylist(morning).size == 3 }
        assertNotEquals("", inPlaylist(morning)[0].path)
        counted(3)

        waitUntil { rows.adapter!!.itemCount == 3 }
        // Two rows are checked and deleted together, leaving one; a second press with none checked
        // only shows a toast.
        rows.rows().take(2).forEach { it.findViewById<CheckBox>(R.id.affirm_selected).performClick() }
        screen.findViewById<View>(R.id.btn_remove_selected).performClick()
        dialogWith("Deleting ( 2 Affirmations)").press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { inPlaylist(morning).size == 1 && rows.adapter!!.itemCount == 1 }
        counted(1)
        screen.findViewById<View>(R.id.btn_remove_selected).performClick()
        assertEquals("No Affirmation Selected for delete", lastToast())

        // Removing the last entry must show the empty view and a count of zero.
        rows.rows()[0].findViewById<View>(R.id.more_options).performClick()
        chooseInPopup(R.id.action_remove_from_playlist)
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { rows.adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.empty_affirmation).visibility)
        counted(0)
    }
}
