/*
 * Records the user's own spoken version of one affirmation and plays it back. The affirmation
 * arrives as a JSON string in the arguments; newInstance sets it and onViewCreated parses it with
 * Gson, then wires the record toggle and the four playback buttons. A recording runs from
 * startRecording to stopRecording, which saves the file path under the affirmation id in
 * AffirmationPreferences, and showHidePlayer shows the player only when such a path exists. Once
 * six or more recordings are stored, the record button is gated by PaymentPreferences.checkAccess,
 * and an EventBus page-change event ends any recording in progress.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.billionaireaffirmations.ui.scrolls.FilesManager
import com.github.squti.androidwaverecorder.WaveRecorder
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson
import com.huhx0015.hxaudio.audio.HXMusic
import com.huhx0015.hxaudio.interfaces.HXMusicListener
import com.huhx0015.hxaudio.model.HXMusicItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bundle key for the affirmation JSON.
 */
private const val ARG_PARAM1 = "param1"

class AffirmationRecorderFragment : Fragment() {
    private val TAG = "AffirmationRecorderFrag"
    private var param1: String? = null
    /**
     * Parsed from param1 in onViewCreated; showHidePlayer, stopRecording and startPlaying
     * dereference it with !!, so they need onViewCreated to have run.
     */
    private var affrimation: Affirmation? = null
    private var rootView : View? = null
    private var waveRecorder: WaveRecorder? = null
    /**
     * True between startRecording and stopRecording; decides what the record button and the
     * page-change event do.
     */
    private var isRecording = false
    /**
     * Path of the current or last recording; stopRecording saves it, so startRecording must have
     * set it first.
     */
    private var recordFile: String? = null
    private lateinit var affrimationPrefs : AffirmationPreferences
    internal lateinit var paymentPreferences : PaymentPreferences
    val youHaveReachedYourLimitMessage = "You have reached your recording limit. Upgrade to Premium to record more than 6 affirmations."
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_affirmation_recorder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        paymentPreferences = PaymentPreferences(requireContext())
        affrimationPrefs = AffirmationPreferences(requireContext())
        affrimation = Gson().fromJson(param1,Affirmation::class.java)

        val cardView = view.findViewById<TextView>(R.id.affirmation_text)
        cardView.text = affrimation!!.content

        // Below six recordings the press simply toggles recording. From six on, checkAccess
        // receives the limit message and runs the toggle only if its callback gets true, so with
        // six stored entries even the press that stops a recording goes through checkAccess.
        rootView!!.findViewById<ExtendedFloatingActionButton>(R.id.action_button).setOnClickListener {

            if (getNumberOfRecordings() < 6)
                action_button_functionality()
            else {
                paymentPreferences.checkAccess(youHaveReachedYourLimitMessage) {
                    if (it)
                        action_button_functionality()
                }
            }
        }

        rootView!!.findViewById<ImageView>(R.id.btn_recording_play).setOnClickListener {
            startPlaying()
        }

        rootView!!.findViewById<ImageView>(R.id.btn_recording_pause).setOnClickListener {
            pausePlaying()
        }

        rootView!!.findViewById<ImageView>(R.id.btn_recording_resume).setOnClickListener {
            resumePlaying()
        }

        rootView!!.findViewById<ImageView>(R.id.btn_recording_stop).setOnClickListener {
            stopPlaying()
        }

        // Sets the initial player state from whatever recording was already saved for this
        // affirmation.
        showHidePlayer()
    }

    // Every stored preference entry counts as one recording
    internal fun getNumberOfRecordings() :Int {
        val affirmationPrefs = AffirmationPreferences(requireContext())
        return affirmationPrefs.prefs.all.size
    }

    fun action_button_functionality() {

        if (!isRecording) {
            startRecording()
        }
        else  {
            stopRecording()
        }
    }

    /**
     * The container stays hidden when no file name is saved for this affirmation id; otherwise it
     * resets to the idle state with only play showing.
     */
    fun showHidePlayer() {
        val recordingsAvailable = !affrimationPrefs.getSavedAffirmationFileName(affrimation!!.id).isNullOrEmpty()
        val recordingContainer = rootView!!.findViewById<LinearLayout>(R.id.recording_container)
        if (!recordingsAvailable)
            recordingContainer.visibility = View.GONE
        else {
            recordingContainer.visibility = View.VISIBLE

            rootView!!.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.GONE
            rootView!!.findViewById<ImageView>(R.id.btn_recording_play).visibility = View.VISIBLE
            rootView!!.findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
            rootView!!.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
        }
    }

    /**
     * Receives plain string events on the main thread while the fragment is started; a page change
     * in the reader ends an active recording so that it gets saved before the page moves on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String?) {
        when (event) {
            "AffirmationReader:OnPageSelected" -> {
                if (isRecording) {
                    stopRecording()
                }
            }
        }
    }

    /**
     * Registration is paired with onStop, so events sent while the fragment is stopped are not
     * delivered here.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Takes a path from FilesManager and records to it with WaveRecorder. Any HXMusic playback is
     * stopped, the player container is hidden while recording, and the button turns into Stop.
     */
    fun startRecording() {
        val filesManager = FilesManager(requireContext())
        recordFile = filesManager.generateAffirmationFilePath()
        waveRecorder = WaveRecorder(recordFile!!)
        waveRecorder?.startRecording()
        isRecording = true
        HXMusic.stop()

        val recordingContainer = rootView!!.findViewById<LinearLayout>(R.id.recording_container)
        recordingContainer.visibility = View.GONE
        val button = rootView!!.findViewById<ExtendedFloatingActionButton>(R.id.action_button)
        button.text = "Stop"
    }

    /**
     * Must follow startRecording, since waveRecorder and recordFile are read with !!.
     */
    fun stopRecording() {
        waveRecorder!!.stopRecording()
        isRecording = false

        val affirmationId : String = affrimation!!.id
        // Stores the path under the affirmation id; showHidePlayer below reads the same key, so it
        // must come after this save.
        affrimationPrefs.saveAffirmation(affirmationId,recordFile!!)
        val button = rootView!!.findViewById<ExtendedFloatingActionButton>(R.id.action_button)
        button.text = "Record"
        showHidePlayer()

        Toast.makeText(requireContext(), "Saved", Toast.LENGTH_SHORT).show()


        // Counts again after the save, and only an exact count of six shows the dialog, so it
        // appears when the sixth entry lands and not on later recordings. Continue passes through
        // checkAccess with an empty callback; Got It just dismisses.
        if (getNumberOfRecordings() == 6) {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Great Job!")
                .setMessage("You have recorded 6 affirmations. Select and add to favorites to play them as your affirmations.")
                .setPositiveButton("Continue") {
                    a,b -> paymentPreferences.checkAccess(youHaveReachedYourLimitMessage) {}
                }
                .setNegativeButton("Got It") {
                        a,b ->
                }
                .create()
                .show()

        }
    }

    /**
     * Plays the saved path through HXMusic, or shows a toast when none is saved for this
     * affirmation. The listener is set before loading so that its callbacks drive the buttons:
     * completion and stop return to play only, and pause shows resume and stop.
     */
    fun startPlaying() {
        val recordingPath = affrimationPrefs.getSavedAffirmationFileName(affrimation!!.id)
        if (recordingPath.isNullOrEmpty()) {
            Toast.makeText(requireContext(),"Nothing to Play", Toast.LENGTH_SHORT).show()
        }
        else {
            HXMusic.setListener(object : HXMusicListener{
                override fun onMusicPrepared(music: HXMusicItem) {

                }

                override fun onMusicCompletion(music: HXMusicItem) {
                    rootView!!.findViewById<ImageView>(R.id.btn_recording_play).visibility = View.VISIBLE
                    rootView!!.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.GONE
                    rootView!!.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
                    rootView!!.findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
                }

                override fun onMusicPause(music: HXMusicItem) {
                    rootView!!.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
                    rootView!!.findViewById<ImageView>(R.id.btn_recording_play).visibility = View.GONE
                    rootView!!.findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.VISIBLE
                    rootView!!.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.VISIBLE
                }

                override fun onMusicStop(music: HXMusicItem) {
                    rootView!!.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.GONE
                    rootView!!.findViewById<ImageView>(R.id.btn_recording_play).visibility = View.VISIBLE
                    rootView!!.findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
                    rootView!!.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
                }

                override fun onMusicBufferingUpdate(music: HXMusicItem, percent: Int) {

                }

            })
            HXMusic
                .music()
                .load(recordingPath)
                .play(requireContext())
            // Switches to the playing state right after play, without waiting for onMusicPrepared.
            validatePlayingUi()
        }
    }

    /**
     * Playing state has pause and stop visible and play and resume hidden; shared by startPlaying
     * and resumePlaying.
     */
    private fun validatePlayingUi() {
        rootView!!.findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.VISIBLE
        rootView!!.findViewById<ImageView>(R.id.btn_recording_play).visibility = View.GONE
        rootView!!.findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
        rootView!!.findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.VISIBLE
    }

    /**
     * Only stops playback; the buttons change in the listener's onMusicStop.
     */
    fun stopPlaying() {
        HXMusic.stop()
    }

    /**
     * The buttons switch to resume and stop through onMusicPause, not here.
     */
    fun pausePlaying() {
        HXMusic.pause()
    }

    /**
     * Unlike pause and stop, resume sets the playing buttons itself.
     */
    fun resumePlaying() {
        HXMusic.resume(requireContext())
        validatePlayingUi()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment AffirmationRecorderFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            AffirmationRecorderFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
