/*
 * Tests of the category screen reached through Home's category list. They cover moving
 * affirmations between the general and favourites lists and the affirmations table, select all,
 * playing favourites only once a recording exists, a row's play, record and share actions, and
 * leaving with back. Each test enters through Home's first category, so the screen receives the
 * intent Home itself builds.
 */
package com.ixvino.billionaireaffirmations

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import com.ixvino.billionaireaffirmations.ui.home.categories.CategoriesActivity
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmationActivity
import com.ixvino.billionaireaffirmations.ui.my_affirmations.record.AffirmationRecorderActivity
import com.huhx0015.hxaudio.audio.HXMusic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CategoriesTest : AppTest() {

    /** Opens the screen of the server stand-in's first category, "Wealth Affirmations", from Home's list as the app does. */
    private fun open(): CategoriesActivity {
        // Home must list four categories before the first row is tapped. The started intent is
        // then replayed to build the category screen.
        val home = launchHome()
        val categories = home.findViewById<RecyclerView>(R.id.rv_home_categories)
        waitUntil { categories.adapter!!.itemCount == 4 }
        categories.rows()[0].performClick()
        val intent = awaitStarted(home, CategoriesActivity::class.java)
        return Robolectric.buildActivity(CategoriesActivity::class.java, intent).setup().get()
    }

    private fun CategoriesActivity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Reads the affirmations DAO's list, which holds the rows added as favourites.
     */
    private fun favourites() = io { db.affirmationsDao().affirmationsList }

    @Test
    fun affirmationsMoveToFavouritesAndBack() {
        val screen = open()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.category_image).visibility)
        // The Wealth category's general list holds four affirmations. Checking the second one
        // reveals the select-all button.
        waitUntil { screen.list(R.id.rv_affirmations_general).adapter!!.itemCount == 4 }
        screen.list(R.id.rv_affirmations_general).rows()[1].findViewById<CheckBox>(R.id.affirm_selected).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_select_all_general).visibility)
        screen.findViewById<View>(R.id.btn_add_selected).performClick()
        // Adding the checked row stores one row tagged "Wealth" and moves it: favourites show 1
        // and the general list drops to 3.
        waitUntil { favourites().size == 1 && screen.list(R.id.rv_affirmations_my).adapter!!.itemCount == 1 }
        assertEquals("Wealth", favourites()[0].affirmation_category)
        waitUntil { screen.list(R.id.rv_affirmations_general).adapter!!.itemCount == 3 }

        // Removing it empties the table, restores the general list to 4 and shows the
        // empty-favourites layout.
        screen.list(R.id.rv_affirmations_my).rows()[0].findViewById<CheckBox>(R.id.affirm_selected).performClick()
        screen.findViewById<View>(R.id.btn_remove_selected).performClick()
        waitUntil { favourites().isEmpty() && screen.list(R.id.rv_affirmations_general).adapter!!.itemCount == 4 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.empty_favorites_layout).visibility)
    }

    @Test
    fun selectAllPicksEveryAffirmation() {
        val screen = open()
        waitUntil { screen.list(R.id.rv_affirmations_general).adapter!!.itemCount == 4 }
        // Select all appears only after a first check. Pressing it checks every row and hides the
        // button.
        screen.list(R.id.rv_affirmations_general).rows()[0].findViewById<CheckBox>(R.id.affirm_selected).performClick()
        screen.findViewById<View>(R.id.btn_select_all_general).performClick()
        assertTrue(screen.list(R.id.rv_affirmations_general).rows().all { it.findViewById<CheckBox>(R.id.affirm_selected).isChecked })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_select_all_general).visibility)
    }

    @Test
    fun playingFavouritesNeedsRecordings() {
        // Three Wealth affirmations, ids "1" to "3" with category id "1", are written to the table
        // first, so the favourites list opens with three rows.
        io {
            db.affirmationsDao().insertAffirmationList((1..3).map { n ->
                Affirmation().apply { id = "$n"; affirmation_category_id = "1"; content = "Wealth line $n" }
            }.toMutableList())
        }
        val screen = open()
        waitUntil { screen.list(R.id.rv_affirmations_my).adapter!!.itemCount == 3 }
        // With no saved recording, play only shows a toast. Once id "2" has a recording, the
        // player starts with a "list" extra whose JSON mentions a2.wav.
        screen.findViewById<View>(R.id.btn_play_affirmations_1).performClick()
        assertEquals("No recordings added to your favorite affirmations.", lastToast())

        AffirmationPreferences(app).saveAffirmation("2", recording("a2.wav"))
        screen.findViewById<View>(R.id.btn_play_affirmations_1).performClick()
        val player = shadowOf(screen).nextStartedActivity
        assertEquals(PlayerAffirmationActivity::class.java.name, player.className())
        assertTrue(player.getStringExtra("list")!!.contains("a2.wav"))
    }

    @Test
    fun aRowPlaysItsRecordingRecordsAndShares() {
        val screen = open()
        waitUntil { screen.list(R.id.rv_affirmations_general).adapter!!.itemCount == 4 }
        val row = screen.list(R.id.rv_affirmations_general).rows()[0]
        // Row 0 is affirmation "1". Playing it without a recording shows a toast; with one saved,
        // a dialog shows its text and dismissing it must stop HXMusic.
        row.findViewById<View>(R.id.btn_play_affirmation).performClick()
        assertEquals("No recording found.", lastToast())

        AffirmationPreferences(app).saveAffirmation("1", recording("a1.wav"))
        row.findViewById<View>(R.id.btn_play_affirmation).performClick()
        val dialog = dialogWith("Money comes to me from many directions.")
        assertTrue(HXMusic.isPlaying())
        dialog.dismiss()
        waitUntil { !HXMusic.isPlaying() }

        // Record opens the recorder with "position" equal to the row's index, 0 here.
        row.findViewById<View>(R.id.btn_record_affirmation).performClick()
        val recorder = shadowOf(screen).nextStartedActivity
        assertEquals(AffirmationRecorderActivity::class.java.name, recorder.className())
        assertEquals(0, recorder.getIntExtra("position", -1))

        // Sharing from the row's popup starts a chooser whose wrapped intent carries the text and
        // a stream, and the category screen stays open.
        row.findViewById<View>(R.id.more_options).performClick()
        chooseInPopup(R.id.action_share_affirmation)
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Money comes to me from many directions."))
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun leavingGoesOnWithoutAnAd() {
        // Back finishes the screen straight away, with nothing shown in between.
        val screen = open()
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
