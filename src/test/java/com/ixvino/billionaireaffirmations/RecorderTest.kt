/*
 * Drives the affirmation recorder screen under Robolectric. Each test opens it with three
 * affirmations serialized as JSON in the intent, plus a start position. It then waits for the
 * current page's fragment view and clicks that page's action button, whose text toggles between
 * "Record" and "Stop". Results are read back through AffirmationPreferences, which maps an
 * affirmation id to a saved file path.
 */
package com.ixvino.billionaireaffirmations

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import com.ixvino.billionaireaffirmations.ui.my_affirmations.record.AffirmationRecorderActivity
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecorderTest : AppTest() {

    private val affirmations = (1..3).map { n -> Affirmation().apply { id = "r$n"; content = "Record line $n" } }

    /**
     * setup() runs the activity through create, start and resume, so the pager exists when this
     * returns.
     */
    private fun open(position: Int): AffirmationRecorderActivity = Robolectric.buildActivity(
        AffirmationRecorderActivity::class.java,
        Intent(app, AffirmationRecorderActivity::class.java)
            .putExtra("list", Gson().toJson(affirmations)).putExtra("position", position)
    ).setup().get()

    /**
     * The page fragment can attach only after queued looper work, hence the wait. It is found by
     * the tag "f" plus the pager's current item.
     */
    private fun AffirmationRecorderActivity.page(): View {
        val pager = findViewById<ViewPager2>(R.id.recorderViewPager)
        waitUntil { supportFragmentManager.findFragmentByTag("f${pager.currentItem}")?.view != null }
        return supportFragmentManager.findFragmentByTag("f${pager.currentItem}")!!.requireView()
    }

    @Test
    fun recordingAPageSavesAPlayableWaveFile() {
        val screen = open(1)
        val page = screen.page()
        assertEquals("Record line 2", page.findViewById<TextView>(R.id.affirmation_text).text)
        val button = page.findViewById<ExtendedFloatingActionButton>(R.id.action_button)
        button.performClick()
        assertEquals("Stop", button.text)
        button.performClick()
        assertEquals("Record", button.text)
        // The !! fails the test when nothing was saved for r2. A file that exists but is not a
        // wave file fails on the next line.
        val saved = File(AffirmationPreferences(app).getSavedAffirmationFileName("r2")!!)
        // Every RIFF wave file starts with these four bytes.
        assertEquals("RIFF", String(saved.readBytes().copyOfRange(0, 4)))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.recording_container).visibility)
    }

    @Test
    fun turningThePageStopsTheRecording() {
        val screen = open(0)
        val button = screen.page().findViewById<ExtendedFloatingActionButton>(R.id.action_button)
        button.performClick()
        // Paging away without animation must end the recording that was started on page 0.
        screen.findViewById<ViewPager2>(R.id.recorderViewPager).setCurrentItem(1, false)
        // The stop completes through posted work, so the test waits for the label instead of
        // checking it at once.
        waitUntil { button.text == "Record" }
        assertTrue(AffirmationPreferences(app).isAffirmationSaved("r1"))
    }

    @Test
    fun aSeventhRecordingNeedsPremium() {
        (1..6).forEach { AffirmationPreferences(app).saveAffirmation("other$it", "/x$it.wav") }
        val screen = open(2)
        val button = screen.page().findViewById<ExtendedFloatingActionButton>(R.id.action_button)
        button.performClick()
        // dialogWith throws when no showing dialog has this text, so this line is the check.
        dialogWith("You have reached your recording limit")
        assertEquals("Record", button.text)
        assertNull(AffirmationPreferences(app).getSavedAffirmationFileName("r3"))
    }
}
