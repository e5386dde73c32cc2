package com.ixvino.billionaireaffirmations

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.ixvino.billionaireaffirmations.ui.BASE_URL
import com.ixvino.billionaireaffirmations.ui.scrolls.FilesManager
import com.ixvino.billionaireaffirmations.ui.scrolls.Scrolls
import com.ixvino.billionaireaffirmations.ui.scrolls.ScrollsActivity
import com.ixvino.billionaireaffirmations.ui.scrolls.player.NewScrollsPlayerActivity
import com.ixvino.billionaireaffirmations.ui.scrolls.reader.ScrollsReaderActivity
import com.ixvino.billionaireaffirmations.ui.scrolls.reader.ScrollsReaderFragment
import com.google.gson.Gson
import com.huhx0015.hxaudio.audio.HXMusic
import com.mikhaellopez.circularprogressbar.CircularProgressBar

import org.apache.commons.io.FilenameUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScrollsTest : AppTest() {

    private fun scrollsScreen(): ScrollsActivity {
        val screen = Robolectric.buildActivity(ScrollsActivity::class.java).setup().get()
        // The list is complete only once all ten rows are bound.
        waitUntil { screen.findViewById<RecyclerView>(R.id.rv_scrolls).adapter!!.itemCount == 10 }
        // Each path is the file name of the scroll's audio URL inside the SCROLLS directory,
        // declared 60 000 ms long.
        ScrollsActivity.LIST.forEach { playable(File(FilesManager(app).SCROLLS.path, FilenameUtils.getName(it.audio)).path, 60000) }
        return screen
    }

    /**
     * Fetched through io, off the main thread, and parsed from a JSON array of Scrolls.
     */
    private fun serverScrolls(): List<Scrolls> =
        Gson().fromJson(io { URL(BASE_URL + "get_scrolls.php").readText() }, Array<Scrolls>::class.java).toList()

    /**
     * A row click starts the player for a result. The player is built from that pending intent.
     */
    private fun openPlayer(list: ScrollsActivity, row: Int): NewScrollsPlayerActivity {
        list.findViewById<RecyclerView>(R.id.rv_scrolls).rows()[row].performClick()
        val intent = shadowOf(list).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(NewScrollsPlayerActivity::class.java, intent).setup().get()
    }

    private fun NewScrollsPlayerActivity.title() = findViewById<TextView>(R.id.scroll_title).text.toString()

    @Test
    fun theListComesFromTheServerAndRetriesAfterAFailure() {
        // With the server stopped, the first load fails and shows the connection toast.
        TestServer.stop()
        val screen = Robolectric.buildActivity(ScrollsActivity::class.java).setup().get()
        waitUntil { lastToast() == "Internet Connection Failure!" }
        TestServer.start()
        // The retry control is found by its text among all the screen's views.
        allViews(screen.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == "Try Again" }.performClick()
        val list = screen.findViewById<RecyclerView>(R.id.rv_scrolls)
        waitUntil { list.adapter!!.itemCount == 10 }
        val first = list.rows()[0]
        assertEquals("The First Step", first.findViewById<TextView>(R.id.scroll_title).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.txt_plays_today).text.endsWith("Play(s) today"))
    }

    @Test
    fun aScrollDownloadsPlaysMovesTheRingAndCountsThePlay() {
        val list = scrollsScreen()
        // Reads the count before playing; the play must raise it on the server by exactly one.
        val before = serverScrolls()[0].total_plays!!.toInt()
        val player = openPlayer(list, 0)
        waitUntil { player.playerAffirmation?.isPlaying == true }
        assertEquals("The First Step", player.title())
        assertTrue(File(FilesManager(app).SCROLLS.path, FilenameUtils.getName(ScrollsActivity.LIST[0].audio)).length() > 0)
        waitUntil { serverScrolls()[0].total_plays!!.toInt() == before + 1 }

        // Advances the main looper's clock by 1500 ms. The label then floors to "0:01", while the
        // ring's progress is compared in milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitUntil { player.findViewById<TextView>(R.id.time_progress_slide).text.toString() == "0:01" }
        assertTrue(player.findViewById<CircularProgressBar>(R.id.circularProgressBar).progress >= 1500f)

        // Next goes to "Daily Habits" and previous comes back, each time playing again.
        player.findViewById<View>(R.id.affirmation_next).performClick()
        waitUntil { player.playerAffirmation?.isPlaying == true && player.title() == "Daily Habits" }
        player.findViewById<View>(R.id.affirmation_previous).performClick()
        waitUntil { player.playerAffirmation?.isPlaying == true && player.title() == "The First Step" }
        // Going back from the first scroll lands on "Vision". This shows the premium dialog and
        // leaves no player.
        player.findViewById<View>(R.id.affirmation_previous).performClick()
        dialogWith("This audio is only available for premium users")
        assertEquals("Vision", player.title())
        assertEquals(null, player.playerAffirmation)
    }

    @Test
    fun leavingWithBackOffersToResumeAndTheListPraisesTheSession() {
        val list = scrollsScreen()
        list.findViewById<RecyclerView>(R.id.rv_scrolls).rows()[1].performClick()
        val forPlayer = shadowOf(list).nextStartedActivityForResult.intent
        val controller = Robolectric.buildActivity(NewScrollsPlayerActivity::class.java, forPlayer).setup()
        val player = controller.get()
        waitUntil { player.playerAffirmation?.isPlaying == true }
        // Plays for 2500 ms before leaving, so the resume prompt later shows 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        player.onBackPressed()
        assertTrue(player.isFinishing)
        // Takes the player through pause, stop and destroy before the list receives the result.
        controller.pause().stop().destroy()
        // Handing RESULT_OK to the list brings up the completion dialog, which is confirmed.
        shadowOf(list).receiveResult(forPlayer, Activity.RESULT_OK, Intent())
        dialogWith("You have completed your Scroll Session").press(DialogInterface.BUTTON_POSITIVE)

        val again = openPlayer(list, 1)
        // Reopening the same row offers to resume. Accepting starts playback at 2500 ms or later.
        dialogWith("Do you wish to start off from where you stopped? (0:02)").press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(again.playerAffirmation!!.isPlaying)
        assertTrue(again.playerAffirmation!!.currentPosition >= 2500)
    }

    @Test
    fun theReaderPagesParagraphsRecordsForPremiumAndPlays() {
        val list = scrollsScreen()
        // Row 3's reader control opens the reader at page 3.
        list.findViewById<RecyclerView>(R.id.rv_scrolls).rows()[3].findViewById<View>(R.id.ctn_scroll_reader).performClick()
        val controller = Robolectric.buildActivity(ScrollsReaderActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        val reader = controller.get()
        assertEquals(3, reader.findViewById<ViewPager>(R.id.readerViewPager).currentItem)
        // Finds the page by its "param1" argument containing "Courage", not by position, because
        // ViewPager also keeps neighbouring pages attached.
        fun page() = reader.supportFragmentManager.fragments.filterIsInstance<ScrollsReaderFragment>()
            .first { it.requireArguments().getString("param1")!!.contains("\"Courage\"") }.requireView()
        waitUntil { page().findViewById<RecyclerView>(R.id.rv_scrolls_paragraphs).adapter!!.itemCount == 2 }
        assertTrue(texts(page()).contains("Fear tells me where to grow."))

        // The default recording is made playable so that play starts HXMusic and stop halts it.
        playable(ScrollsActivity.LIST[3].recording_default!!)
        page().findViewById<View>(R.id.btn_recording_play).performClick()
        waitUntil { HXMusic.isPlaying() }
        page().findViewById<View>(R.id.btn_recording_stop).performClick()
        assertFalse(HXMusic.isPlaying())

        // Without premium, the record button shows a dialog, which is dismissed with the negative
        // button.
        page().findViewById<View>(R.id.action_button).performClick()
        dialogWith("This is a premium feature").press(DialogInterface.BUTTON_NEGATIVE)
        setPaid()
        // With premium set, two clicks start and stop one recording. Exactly one Scroll_ file must
        // then exist.
        page().findViewById<View>(R.id.action_button).apply { performClick(); performClick() }
        val mine = File(FilesManager(app).SCROLLS.path).listFiles()!!.single { it.name.startsWith("Scroll_") }
        playable(mine.path)
        page().findViewById<View>(R.id.btn_recording_play).performClick()
        waitUntil { HXMusic.isPlaying() }

        // Starts another recording and destroys the screen mid-recording. Every Scroll_ file,
        // including that one, must still begin with RIFF.
        page().findViewById<View>(R.id.action_button).performClick()
        controller.pause().stop().destroy()
        File(FilesManager(app).SCROLLS.path).listFiles()!!.filter { it.name.startsWith("Scroll_") }
            .forEach { assertEquals("RIFF", String(it.readBytes().copyOf(4))) }
    }
}
