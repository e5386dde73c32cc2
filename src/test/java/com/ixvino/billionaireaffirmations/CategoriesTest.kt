package com.ixvino.billionaireaffirmations

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.ixvino.billionaireaffirmations.ui.home.Categories
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import com.ixvino.billionaireaffirmations.ui.home.categories.CategoriesActivity
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmationActivity
import com.ixvino.billionaireaffirmations.ui.my_affirmations.record.AffirmationRecorderActivity
import com.google.gson.Gson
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

    private fun category() = Categories().apply {
        id = "7"
        content = "Focus Affirmations"
        affirmations = (1..3).map { n ->
            Affirmation().apply {
                id = "7$n"
                affirmation_category_id = "7"
                content = "Focus line $n"
            }
        }.toMutableList()
    }

    private fun open(): CategoriesActivity = Robolectric.buildActivity(
        CategoriesActivity::class.java,
        Intent(app, CategoriesActivity::class.java).putExtra("category", Gson().toJson(category()))
    ).setup().get()

    private fun CategoriesActivity.list(id: Int) = findViewById<RecyclerView>(id)

    private fun favourites() = io { db.affirmationsDao().affirmationsList }

    @Test
    fun affirmationsMoveToFavouritesAndBack() {
        val screen = open()
        waitUntil { screen.list(R.id.rv_affirmations_general).adapter!!.itemCount == 3 }
        screen.list(R.id.rv_affirmations_general).rows()[1].findViewById<CheckBox>(R.id.affirm_selected).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_select_all_general).visibility)
        screen.findViewById<View>(R.id.btn_add_selected).performClick()
        waitUntil { favourites().size == 1 && screen.list(R.id.rv_affirmations_my).adapter!!.itemCount == 1 }
        assertEquals("Focus", favourites()[0].affirmation_category)
        waitUntil { screen.list(R.id.rv_affirmations_general).adapter!!.itemCount == 2 }

        screen.list(R.id.rv_affirmations_my).rows()[0].findViewById<CheckBox>(R.id.affirm_selected).performClick()
        screen.findViewById<View>(R.id.btn_remove_selected).performClick()
        waitUntil { favourites().isEmpty() && screen.list(R.id.rv_affirmations_general).adapter!!.itemCount == 3 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.empty_favorites_layout).visibility)
    }

    @Test
    fun selectAllPicksEveryAffirmation() {
        val screen = open()
        waitUntil { screen.list(R.id.rv_affirmations_general).adapter!!.itemCount == 3 }
        screen.list(R.id.rv_affirmations_general).rows()[0].findViewById<CheckBox>(R.id.affirm_selected).performClick()
        screen.findViewById<View>(R.id.btn_select_all_general).performClick()
        assertTrue(screen.list(R.id.rv_affirmations_general).rows().all { it.findViewById<CheckBox>(R.id.affirm_selected).isChecked })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_select_all_general).visibility)
    }

    @Test
    fun playingFavouritesNeedsRecordings() {
        io { db.affirmationsDao().insertAffirmationList(category().affirmations) }
        val screen = open()
        waitUntil { screen.list(R.id.rv_affirmations_my).adapter!!.itemCount == 3 }
        screen.findViewById<View>(R.id.btn_play_affirmations_1).performClick()
        assertEquals("No recordings added to your favorite affirmations.", lastToast())

        AffirmationPreferences(app).saveAffirmation("72", recording("a72.wav"))
        screen.findViewById<View>(R.id.btn_play_affirmations_1).performClick()
        val player = shadowOf(screen).nextStartedActivity
        assertEquals(PlayerAffirmationActivity::class.java.name, player.className())
        assertTrue(player.getStringExtra("list")!!.contains("a72.wav"))
    }

    @Test
    fun aRowPlaysItsRecordingRecordsAndShares() {
        val screen = open()
        waitUntil { screen.list(R.id.rv_affirmations_general).adapter!!.itemCount == 3 }
        val row = screen.list(R.id.rv_affirmations_general).rows()[0]
        row.findViewById<View>(R.id.btn_play_affirmation).performClick()
        assertEquals("No recording found.", lastToast())

        AffirmationPreferences(app).saveAffirmation("71", recording("a71.wav"))
        row.findViewById<View>(R.id.btn_play_affirmation).performClick()
        val dialog = dialogWith("Focus line 1")
        assertTrue(HXMusic.isPlaying())
        dialog.dismiss()
        waitUntil { !HXMusic.isPlaying() }

        row.findViewById<View>(R.id.btn_record_affirmation).performClick()
        val recorder = shadowOf(screen).nextStartedActivity
        assertEquals(AffirmationRecorderActivity::class.java.name, recorder.className())
        assertEquals(0, recorder.getIntExtra("position", -1))

        row.findViewById<View>(R.id.more_options).performClick()
        chooseInPopup(R.id.action_share_affirmation)
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Focus line 1"))
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun leavingGoesOnWithoutAnAd() {
        val screen = open()
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
