/*
 * Robolectric tests of the background-music picker. The first test opens it from the affirmation
 * player's change button and follows the chosen track's path back into DefaultPreferences and the
 * running player. The second previews a track, drives audio focus and closes the preview. The
 * third checks that uploading from the phone is refused until the paid state is set and then
 * returns the picked file's path.
 */
package com.ixvino.billionaireaffirmations

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmationActivity
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmations
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.background_music.BackgroundMusicActivity
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.background_music.BackgroundMusicAdapter
import com.ixvino.billionaireaffirmations.ui.preferences.DefaultPreferences
import com.google.gson.Gson
import com.huhx0015.hxaudio.audio.HXMusic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackgroundMusicTest : AppTest() {

    /**
     * The track list fills after setup, so the wait holds until the adapter has three tracks.
     * Every test here indexes rows on that count.
     */
    private fun open(intent: Intent = Intent(app, BackgroundMusicActivity::class.java)): BackgroundMusicActivity {
        val screen = Robolectric.buildActivity(BackgroundMusicActivity::class.java, intent).setup().get()
        waitUntil { tracks(screen).adapter!!.itemCount == 3 }
        return screen
    }

    private fun tracks(screen: BackgroundMusicActivity) = screen.findViewById<RecyclerView>(R.id.rv_background_music)

    @Test
    fun thePlayersChangeButtonTakesADownloadedTrack() {
        // The player opens with a saved background track and a one-item list whose recording is
        // p1.wav.
        DefaultPreferences(app).saveBackgroundMusic(recording("bg.wav"))
        val list = listOf(PlayerAffirmations("1", "First", recording("p1.wav")))
        val player = Robolectric.buildActivity(
            PlayerAffirmationActivity::class.java,
            Intent(app, PlayerAffirmationActivity::class.java).putExtra("list", Gson().toJson(list))
        ).setup().get()
        // The change button starts the picker for a result, and that same intent is then used to
        // build the picker so it gets the player's extras.
        player.findViewById<View>(R.id.btn_change_background_music).performClick()
        val forMusic = shadowOf(player).nextStartedActivityForResult
        val music = open(forMusic.intent)
        val rows = tracks(music).rows()
        // Row labels go by position: the first two are free and the third is premium.
        assertEquals(listOf("(Free)", "(Free)", "(Premium)"), rows.map { it.findViewById<TextView>(R.id.txt_background_is_premium).text.toString() })

        // The premium row only raises the premium dialog, and its negative button leaves the
        // picker open with no result.
        rows[2].performClick()
        dialogWith("This is a premium feature").press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(music.isFinishing)

        // A free row finishes the picker with a "path" extra naming a non-empty, playable file.
        rows[1].performClick()
        waitUntil { music.isFinishing }
        val picked = shadowOf(music).resultIntent
        val path = picked.getStringExtra("path")!!
        assertTrue(File(path).length() > 0)
        playable(path)
        // Handing that result to the player must store the path as the background music and leave
        // the player playing.
        shadowOf(player).receiveResult(forMusic.intent, Activity.RESULT_OK, picked)
        assertEquals(path, DefaultPreferences(app).getBackgroundMusic()!!.path)
        assertTrue(player.playerAffirmation!!.isPlaying)
    }

    @Test
    fun aTrackPreviewsFromItsUrlUntilClosed() {
        val music = open()
        val first = (tracks(music).adapter as BackgroundMusicAdapter).list[0]
        playable(first.url)
        tracks(music).rows()[0].findViewById<View>(R.id.play_button).performClick()
        assertEquals(View.VISIBLE, music.findViewById<View>(R.id.player_container).visibility)
        waitUntil { HXMusic.isPlaying() }
        assertEquals("Calm Waters", music.findViewById<TextView>(R.id.container_player_title).text.toString())
        // The screen's own focus listener is called directly: a transient loss pauses HXMusic and
        // a later gain resumes it.
        music.afChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(HXMusic.isPlaying())
        music.afChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(HXMusic.isPlaying())

        // The close control is found only by its content description "Close". Tapping it stops
        // playback and hides the player strip.
        allViews(music.window.decorView).first { it.contentDescription == "Close" }.performClick()
        assertFalse(HXMusic.isPlaying())
        assertEquals(View.GONE, music.findViewById<View>(R.id.player_container).visibility)
    }

    @Test
    fun aFileFromThePhoneIsPremiumThenReturnedAsItsPath() {
        // Unpaid, the upload button shows the premium dialog and starts no activity. After
        // setPaid, a newly opened screen sends ACTION_GET_CONTENT.
        val locked = open()
        locked.findViewById<View>(R.id.btn_upload_from_phone).performClick()
        dialogWith("This is a premium feature")
        assertNull(shadowOf(locked).nextStartedActivityForResult)

        setPaid()
        val music = open()
        music.findViewById<View>(R.id.btn_upload_from_phone).performClick()
        val pick = shadowOf(music).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val mine = File(recording("mine.wav"))
        // For a file uri the returned "path" equals the file's own path, unchanged, and the picker
        // finishes at once.
        shadowOf(music).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(mine)))
        assertTrue(music.isFinishing)
        assertEquals(mine.path, shadowOf(music).resultIntent.getStringExtra("path"))
    }
}
