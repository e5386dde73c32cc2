/*
 * Records a voice clip to a file and plays it back, driving the record button and a small
 * play/pause/resume/stop player inside the supplied view. The record button toggles between
 * startRecording and stopRecording based on isRecording, and the path in recordFile links
 * recording to playback. Playback goes through the process-wide HXMusic player, whose listener
 * callbacks and validatePlayingUi decide which of the four player buttons is visible. When a
 * recording ends, the path is passed to the RecordingManagerInterface callback and the player is
 * shown again.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.scrolls.FilesManager
import com.github.squti.androidwaverecorder.WaveRecorder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.huhx0015.hxaudio.audio.HXMusic
import com.huhx0015.hxaudio.interfaces.HXMusicListener
import com.huhx0015.hxaudio.model.HXMusicItem
import java.io.File

/**
 * All button listeners are attached at construction, so component must already contain every view
 * ID looked up below.
 */
class RecordingManager(
    val context: Context,
    val component: View,
    val recorderInterface: RecordingManagerInterface
) {

    /**
     * Only assigned in startRecording; stopRecording relies on the toggle in init, which reaches
     * it only after a start has set this.
     */
    private lateinit var waveRecorder: WaveRecorder
    /**
     * Empty means nothing has been recorded yet; it is replaced with a new generated path on every
     * recording.
     */
    private var recordFile = ""
    private var isRecording = false

    init {
        recordFile = ""
        // One button does both jobs: each click flips between starting and stopping, based on
        // isRecording.
        component.findViewById<ExtendedFloatingActionButton>(R.id.action_button)
            .setOnClickListener {
                if (!isRecording) {
                    startRecording()
                } else {
                    stopRecording()
                }
            }
        component.findViewById<ImageView>(R.id.btn_recording_play).setOnClickListener {
            startPlaying()
        }
        component.findViewById<ImageView>(R.id.btn_recording_pause).setOnClickListener {
            pausePlaying()
        }
        component.findViewById<ImageView>(R.id.btn_recording_resume).setOnClickListener {
            resumePlaying()
        }
        component.findViewById<ImageView>(R.id.btn_recording_stop).setOnClickListener {
            stopPlaying()
        }
        // At construction recordFile is empty, so this call hides the player container.
        showHidePlayer()
    }

    fun showHidePlayer() {
        // Shows the player only when the path is non-empty and a file exists there, and then
        // resets it to its idle state with only play visible; otherwise the whole container is
        // hidden.
        component.findViewById<LinearLayout>(R.id.recording_container).visibility =
            if (recordFile.isNotEmpty() && File(recordFile).exists()) {
                component.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.GONE
                component.findViewById<ImageView>(R.id.btn_recording_play).visibility =
                    View.VISIBLE
                component.findViewById<ImageView>(R.id.btn_recording_resume).visibility =
                    View.GONE
                component.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
                View.VISIBLE
            } else View.GONE
    }

    /**
     * Each call writes to a fresh path, so re-recording does not overwrite the earlier file but
     * points playback at the new one.
     */
    fun startRecording() {
        recordFile = FilesManager(context).generateAffirmationFilePath()
        waveRecorder = WaveRecorder(recordFile)
        waveRecorder.startRecording()
        isRecording = true
        // Stops any playback so the shared player is silent while the microphone records.
        HXMusic.stop()
        component.findViewById<LinearLayout>(R.id.recording_container).visibility = View.GONE
        component.findViewById<ExtendedFloatingActionButton>(R.id.action_button).text = "Stop"
    }

    /**
     * Must follow startRecording, because waveRecorder is lateinit and unset before that.
     */
    fun stopRecording() {
        waveRecorder.stopRecording()
        isRecording = false
        // The caller gets the finished file's path before the UI resets, so the record button text
        // and player update last.
        recorderInterface.finishedRecording(recordFile)
        component.findViewById<ExtendedFloatingActionButton>(R.id.action_button).text = "Record"
        showHidePlayer()
    }

    /**
     * Only the path's emptiness is checked here, not whether the file exists.
     */
    fun startPlaying() {
        if (recordFile.isEmpty()) {
            Toast.makeText(context, "Nothing to Play", Toast.LENGTH_SHORT).show()
            return
        }
        // The listener is replaced on every play, and HXMusic calls it back to switch buttons on
        // pause, stop and completion.
        HXMusic.setListener(object : HXMusicListener {
            override fun onMusicCompletion(music: HXMusicItem?) {
                component.findViewById<ImageView>(R.id.btn_recording_play).visibility =
                    View.VISIBLE
                component.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.GONE
                component.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
                component.findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
            }

            override fun onMusicPrepared(music: HXMusicItem?) {
            }

            // After a pause, resume and stop are shown, and play and pause are hidden.
            override fun onMusicPause(music: HXMusicItem?) {
                component.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
                component.findViewById<ImageView>(R.id.btn_recording_play).visibility = View.GONE
                component.findViewById<ImageView>(R.id.btn_recording_resume).visibility =
                    View.VISIBLE
                component.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.VISIBLE
            }

            override fun onMusicStop(music: HXMusicItem?) {
                component.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.GONE
                component.findViewById<ImageView>(R.id.btn_recording_play).visibility = View.VISIBLE
                component.findViewById<ImageView>(R.id.btn_recording_resume).visibility =
                    View.GONE
                component.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
            }

            override fun onMusicBufferingUpdate(music: HXMusicItem?, percent: Int) {
            }

        })
        // Loads the current recordFile into the shared HXMusic player and starts it.
        HXMusic
            .music()
            .load(recordFile)
            .play(context)
        // The playing state is set directly here rather than from a listener callback, since
        // onMusicPrepared is empty.
        validatePlayingUi()
    }

    /**
     * Playing state: pause and stop are visible, and play and resume are hidden.
     */
    private fun validatePlayingUi() {
        component.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.VISIBLE
        component.findViewById<ImageView>(R.id.btn_recording_play).visibility =
            View.GONE
        component.findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
        component.findViewById<ImageView>(R.id.btn_recording_pause).visibility =
            View.VISIBLE
    }

    fun stopPlaying() {
        HXMusic.stop()
    }

    fun pausePlaying() {
        HXMusic.pause()
    }

    /**
     * No listener callback sets the UI on resume, so the playing state is applied here by hand.
     */
    fun resumePlaying() {
        HXMusic.resume(context)
        validatePlayingUi()
    }
}
