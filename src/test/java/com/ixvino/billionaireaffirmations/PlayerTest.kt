/*
 * Runs the affirmation player with a list of entries passed as JSON in the list extra. It checks
 * the first-time fetch of background music, the play order, the volume bars, the premium-only
 * options and the auto-stop timer. Playback is advanced by firing the media player shadow's
 * completion listener and idling the main looper, so each complete() call moves the queue one
 * step. Tests that do not care about the fetch save a background-music file first through
 * withBackgroundMusic.
 */
package com.ixvino.billionaireaffirmations

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmationActivity
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmations
import com.ixvino.billionaireaffirmations.ui.preferences.DefaultPreferences
import com.ixvino.billionaireaffirmations.ui.scrolls.FilesManager
import com.google.gson.Gson
import com.tiper.MaterialSpinner

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest : AppTest() {

    /**
     * Builds the player with two entries by default, serialised with Gson into the list extra.
     */
    private fun player(
        list: List<PlayerAffirmations> = listOf(PlayerAffirmations("1", "First", recording("p1.wav")), PlayerAffirmations("2", "Second", recording("p2.wav")))
    ): PlayerAffirmationActivity {
        return Robolectric.buildActivity(
            PlayerAffirmationActivity::class.java,
            Intent(app, PlayerAffirmationActivity::class.java).putExtra("list", Gson().toJson(list))
        ).setup().get()
    }

    private fun PlayerAffirmationActivity.playing() = findViewById<TextView>(R.id.txt_player_affirmation).text.toString()

    /**
     * Fires the current player's completion listener, then idles the main looper so the next entry
     * has started before any assertion.
     */
    private fun PlayerAffirmationActivity.complete() {
        shadowOf(playerAffirmation!!).invokeCompletionListener()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun withBackgroundMusic() = DefaultPreferences(app).saveBackgroundMusic(recording("bg.wav"))

    @Test
    fun theFirstUseFetchesTheMusicThenPlaysInTurnAtTheSetVolume() {
        // The music path is made playable before the screen opens; the screen must then fill that
        // file and save it as the background music.
        val music = FilesManager(app).generateBackgroundMusicPath("3")
        playable(music)
        val screen = player()
        waitUntil { screen.playerAffirmation?.isPlaying == true }
        assertTrue(File(music).length() > 0)
        assertEquals(music, DefaultPreferences(app).getBackgroundMusic()!!.path)
        assertEquals("First", screen.playing())

        // Progress 40 on the affirmation bar must give a player volume of 0.4, while the
        // background bar's progress is stored in the preferences.
        screen.findViewById<SeekBar>(R.id._affirmation_volume_seek_bar).progress = 40
        assertEquals(0.4f, shadowOf(screen.playerAffirmation!!).leftVolume, 0.001f)
        screen.findViewById<SeekBar>(R.id._background_volume_seek_bar).progress = 30
        assertEquals(30, DefaultPreferences(app).getVolumeProgress(DefaultPreferences.KEY_BACKGROUND_MUSIC_VOL))

        screen.complete()
        assertEquals("Second", screen.playing())
        // After the last of the two entries the queue wraps back to the first.
        screen.complete()
        assertEquals("First", screen.playing())

        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun withoutTheMusicTheAffirmationsPlayAndAnEmptyListPlaysNothing() {
        // With the server stopped the music cannot be fetched, yet the affirmations still play and
        // a toast reports the missing music.
        TestServer.stop()
        val screen = player()
        waitUntil { screen.playerAffirmation?.isPlaying == true }
        assertEquals("No Background Music", lastToast())

        withBackgroundMusic()
        // An empty list creates no player and only shows a toast.
        val empty = player(emptyList())
        assertEquals("No more Playable", lastToast())
        assertEquals(null, empty.playerAffirmation)
    }

    @Test
    fun theRandomRepeatAndTimerOptionsAskForPremium() {
        withBackgroundMusic()
        val screen = player()
        // Without paid access, ticking either option shows the premium dialog and leaves the box
        // unchecked, and picking a timer entry resets the spinner to 0.
        listOf(R.id._ui_pick_random, R.id._repeat_affirmation_twice).forEach {
            val option = screen.findViewById<CheckBox>(it)
            option.performClick()
            dialogWith("This is a premium feature").press(DialogInterface.BUTTON_NEGATIVE)
            assertFalse(option.isChecked)
        }
        val spinner = screen.findViewById<MaterialSpinner>(R.id.spinnerAutoStop)
        spinner.setSelection(1)
        assertEquals(0, spinner.selection)
        dialogWith("This is a premium feature")
    }

    @Test
    fun paidRepeatTwiceAndTheTimerEndWithGoodJob() {
        setPaid()
        withBackgroundMusic()
        val screen = player()
        // With repeat twice on, each entry plays two times before the queue moves on.
        screen.findViewById<CheckBox>(R.id._repeat_affirmation_twice).performClick()
        screen.complete()
        assertEquals("First", screen.playing())
        screen.complete()
        assertEquals("Second", screen.playing())

        screen.findViewById<MaterialSpinner>(R.id.spinnerAutoStop).setSelection(1)
        // A two-second timer shows the counter; after three seconds of looper time the player is
        // released and the rating prompts follow, and the Good Job dialog's positive button starts
        // playback again.
        latestDialog().findViewById<EditText>(R.id.edtSeconds).setText("2")
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.counterAutoStop).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(null, screen.playerAffirmation)
        dialogWith("Enjoying Billionaire Affirmations?").press(DialogInterface.BUTTON_NEUTRAL)
        dialogWith("Would you mind giving us some feedback?").press(DialogInterface.BUTTON_NEUTRAL)
        dialogWith("Good Job!").press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen.playerAffirmation!!.isPlaying)
    }
}
