/*
 * Shows one scroll, decoded from a JSON argument, as a list of paragraphs, and lets the user
 * record their own reading of it and play that back. newInstance stores the JSON in the arguments,
 * onCreate copies it into param1, and onViewCreated parses it into scrolls, so every later method
 * relies on that order. The action button switches between startRecording and stopRecording
 * through the isRecording flag, but only when PaymentPreferences.checkAccess reports true.
 * Playback goes through the shared HXMusic player, whose listener callbacks and the click handlers
 * decide which of the four player buttons is visible. A custom recording path, when non-empty, is
 * chosen over the default one.
 */
package com.ixvino.billionaireaffirmations.ui.scrolls.reader

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.billionaireaffirmations.ui.scrolls.FilesManager
import com.ixvino.billionaireaffirmations.ui.scrolls.Scrolls
import com.ixvino.billionaireaffirmations.ui.scrolls.ScrollsParagraphsAdapter
import com.github.squti.androidwaverecorder.WaveRecorder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson
import com.huhx0015.hxaudio.audio.HXMusic
import com.huhx0015.hxaudio.interfaces.HXMusicListener
import com.huhx0015.hxaudio.model.HXMusicItem

/**
 * Key under which newInstance stores the scroll JSON and onCreate reads it back.
 */
private const val ARG_PARAM1 = "param1"

class ScrollsReaderFragment : Fragment() {
    /**
     * JSON text of a Scrolls object, copied from the arguments in onCreate and parsed in
     * onViewCreated.
     */
    private var param1: String? = null
    private lateinit var rootView: View
    private lateinit var scrolls: Scrolls
    /**
     * Path of the file being recorded. startRecording sets it and stopRecording reads it, which
     * holds because stopRecording only runs while isRecording is true.
     */
    private lateinit var recordFile: String
    /**
     * Chooses what the action button does next and tells onDestroy whether a recording is still
     * running.
     */
    private var isRecording: Boolean = false

    /**
     * A new recorder is built for each recording, bound to that recording's file path.
     */
    private lateinit var waveRecorder: WaveRecorder
    private lateinit var paymentPreferences: PaymentPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scrolls_reader, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        paymentPreferences = PaymentPreferences(requireContext())

        val gson= Gson()
        scrolls = gson.fromJson(param1, Scrolls::class.java)

        // The adapter gets a mutable copy of the scroll's paragraph list.
        val adapter = ScrollsParagraphsAdapter(requireContext(), scrolls.scrolls.toMutableList())
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_scrolls_paragraphs)
        recyclerView.adapter = adapter

        rootView.findViewById<ExtendedFloatingActionButton>(R.id.action_button).setOnClickListener {
            // The callback receives a boolean. When it is false, the click does nothing.
            paymentPreferences.checkAccess{
                if(it){
                    if (!isRecording) {
                        startRecording()
                    } else {
                        stopRecording()
                    }
                }
            }
        }

        rootView.findViewById<ImageView>(R.id.btn_recording_play).setOnClickListener {
            startPlaying()
        }

        rootView.findViewById<ImageView>(R.id.btn_recording_pause).setOnClickListener {
            pausePlaying()
        }

        rootView.findViewById<ImageView>(R.id.btn_recording_resume).setOnClickListener {
            resumePlaying()
        }

        rootView.findViewById<ImageView>(R.id.btn_recording_stop).setOnClickListener {
            stopPlaying()
        }

        showHidePlayer()
    }

    fun showHidePlayer(){
        // The custom recording wins whenever it is non-empty. For example, custom "" and default
        // "a.wav" gives "a.wav", while both null or empty hides the player row.
        val mediaPath = if(scrolls.recording_custom.isNullOrEmpty())scrolls.recording_default else scrolls.recording_custom

        val playerLayout = rootView.findViewById<LinearLayout>(R.id.recording_container)
        if (mediaPath.isNullOrEmpty()) {
            playerLayout.visibility = View.GONE
        }else{
            playerLayout.visibility = View.VISIBLE
            // Resets the player to its idle state, where only the play button shows.
            rootView.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.btn_recording_play).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
        }
    }

    fun startRecording() {
        // Each recording gets a fresh path from FilesManager, so an earlier take is not reused as
        // the target.
        recordFile = FilesManager(requireContext()).generateScrollFilePath()
        waveRecorder = WaveRecorder(recordFile)
        waveRecorder.startRecording()

        isRecording = true
        // Playback on the shared player is stopped and the player row hidden for as long as the
        // recording lasts.
        HXMusic.stop()

        val playerLayout = requireView().findViewById<LinearLayout>(R.id.recording_container)
        playerLayout.visibility = View.GONE;

        rootView.findViewById<ExtendedFloatingActionButton>(R.id.action_button).text = "Stop"
    }

    fun stopRecording() {
        waveRecorder.stopRecording()
        isRecording = false

        // The new file becomes the custom recording, so showHidePlayer and startPlaying now pick
        // it over the default.
        scrolls.recording_custom = recordFile

        rootView.findViewById<ExtendedFloatingActionButton>(R.id.action_button).text = "Record"

        // Brings the player row back in its idle state, now pointing at the new recording.
        showHidePlayer()
    }

    fun startPlaying(){
        val mediaPath = if(scrolls.recording_custom.isNullOrEmpty())scrolls.recording_default else scrolls.recording_custom

        if (mediaPath.isNullOrEmpty()){
            Toast.makeText(requireContext(), "Nothing to Play", Toast.LENGTH_SHORT).show()
        }else{

            // Completion and stop show only the play button. Pause shows resume and stop, and the
            // prepared and buffering events change nothing.
            HXMusic.setListener(object : HXMusicListener{
                override fun onMusicPrepared(music: HXMusicItem) {
                }

                override fun onMusicCompletion(music: HXMusicItem) {
                    rootView.findViewById<ImageView>(R.id.btn_recording_play).visibility = View.VISIBLE
                    rootView.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
                }

                override fun onMusicBufferingUpdate(music: HXMusicItem, percent: Int) {
                }

                override fun onMusicPause(music: HXMusicItem) {

                    rootView.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.btn_recording_play).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.VISIBLE
                    rootView.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.VISIBLE
                }

                override fun onMusicStop(music: HXMusicItem) {
                    rootView.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.btn_recording_play).visibility = View.VISIBLE
                    rootView.findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
                }

            })
            // Loads the chosen path into the shared player and starts it in this fragment's
            // context.
            HXMusic.music().load(mediaPath)
                .play(requireContext())

            // The buttons switch to the playing state at once, without waiting for the empty
            // onMusicPrepared callback.
            validatePlayingUi();
        }
    }

    /**
     * Playing state: stop and pause are visible, and play and resume are hidden.
     */
    private fun validatePlayingUi() {
        rootView.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.VISIBLE
        rootView.findViewById<ImageView>(R.id.btn_recording_play).visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.VISIBLE
    }

    fun stopPlaying(){
        // The buttons are reset by the listener's onMusicStop, not here.
        HXMusic.stop()
    }

    fun pausePlaying(){
        // The switch to resume and stop happens in the listener's onMusicPause.
        HXMusic.pause()
    }

    fun resumePlaying(){
        HXMusic.resume(requireContext())
        // The listener has no callback for resuming, so the playing state is set here directly.
        validatePlayingUi()
    }

    /**
     * Closing the page finishes a running recording, so its file is complete.
     */
    override fun onDestroy() {
        // Stopping before super.onDestroy lets stopRecording still reach rootView and the action
        // button.
        if (isRecording) stopRecording()
        super.onDestroy()
    }

    companion object {
        /**
         * Expects the JSON form of a Scrolls object, which onViewCreated parses with Gson.
         */
        fun newInstance(param1: String) =
            ScrollsReaderFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
