/*
 * Plays a list of audio scrolls one at a time, starting at the index passed in the launching
 * intent, with play, pause, stop, next and previous controls. play() is the single entry for
 * starting a track: it fills the title, subtitle and picture, checks premium access for indices
 * above 2, downloads the audio file when it is not yet on disk, and offers to resume from a saved
 * offset before it creates the MediaPlayer. All controls share the player field. Releasing the
 * player and setting the field to null is what makes the next play() build a fresh player for the
 * current position. Audio focus changes drive the same pause and play buttons, and leaving the
 * activity saves the reached offset for that position.
 */
package com.ixvino.billionaireaffirmations.ui.scrolls.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.bumptech.glide.Glide
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.BASE_URL
import com.ixvino.billionaireaffirmations.ui.preferences.DefaultPreferences
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.billionaireaffirmations.ui.scrolls.FilesManager
import com.ixvino.billionaireaffirmations.ui.scrolls.Scrolls
import com.ixvino.billionaireaffirmations.ui.scrolls.ScrollsActivity
import com.ixvino.billionaireaffirmations.ui.service.ScrollsListContainer
import com.ixvino.fbads.InterstitialHelper
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.android.synthetic.main.activity_new_scrolls_player.*

import java.io.File
import java.util.Timer
import java.util.TimerTask

import org.apache.commons.io.FilenameUtils

class NewScrollsPlayerActivity : AppCompatActivity() {
    val TAG = "NewScrollsPlayer"
    /**
     * Non-null only between mRealPlay and stopPlayer. play() rebuilds a player only when this is
     * null; otherwise it just resumes the existing one.
     */
    var playerAffirmation: MediaPlayer? = null
    private lateinit var fileManager: FilesManager
    private lateinit var audioList: List<Scrolls>
    private lateinit var defaultPreferences: DefaultPreferences
    /**
     * Index into audioList of the current scroll. It selects the title, file, server id and saved
     * progress key, so it must be changed before play() is called, as playNext and playPrevious
     * do.
     */
    private var position = 0;
    private var cpos = 0

    /**
     * On focus loss this is set to whether audio was playing at that moment, so a later focus gain
     * resumes only what the loss interrupted.
     */
    var resumeOnAudioRegain = false
    var afChangeListener: AudioManager.OnAudioFocusChangeListener =
            AudioManager.OnAudioFocusChangeListener { focusChange ->
                when (focusChange) {
                    // Clicks the pause button rather than calling pause(), so the button
                    // visibility switches together with the player.
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_LOSS -> {
                        resumeOnAudioRegain = playerAffirmation?.isPlaying ?: false
                        affirmation_pause.callOnClick()
                    }
                    AudioManager.AUDIOFOCUS_GAIN -> {
                        if (resumeOnAudioRegain) {
                            affirmation_play.callOnClick()
                        }
                    }
                }
            }
    private lateinit var audioManager: AudioManager
    private lateinit var adView: AdView
    private lateinit var file: File
    private lateinit var interstitialOnBackHelper: InterstitialHelper
    private lateinit var paymentPreferences: PaymentPreferences
    private var focusRequest: AudioFocusRequest? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_scrolls_player)
        AudienceNetworkAds.initialize(this)
        defaultPreferences = DefaultPreferences(this)
        paymentPreferences = PaymentPreferences(this)
        // Passing 0 to this helper's onClick, as onBackPressed does, ends in postOnClick(0), which
        // closes the player screen.
        interstitialOnBackHelper = object : InterstitialHelper(this, getString(R.string.ads_interstitial)) {
            override fun postOnClick(position: Int) {
                if (position == 0) {
                    finish()
                }

            }
        }
        supportActionBar?.title = "Scroll Player"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        fileManager = FilesManager(this)
        // Copies the list held by ScrollsActivity into the shared container, so audioList and
        // position index the same sequence the previous screen showed.
        ScrollsListContainer.getCurrentInstance().scrollsList = ScrollsActivity.LIST.toMutableList()
        // Throws if the activity was started without extras. No range check is made here; play()
        // only guards the case where the index equals the list size.
        position = intent.extras!!.getInt("position")
        audioList = ScrollsListContainer.getCurrentInstance().scrollsList

        // Each button leaves visible only the controls that fit the new state: after play, pause
        // and stop; after pause, play and stop; after stop, only play.
        affirmation_play.setOnClickListener {
            it.visibility = View.GONE
            affirmation_pause.visibility = View.VISIBLE
            affirmation_stop.visibility = View.VISIBLE
            play()
        }
        affirmation_pause.setOnClickListener {
            it.visibility = View.GONE
            affirmation_play.visibility = View.VISIBLE
            affirmation_stop.visibility = View.VISIBLE
            pause()
        }
        affirmation_stop.setOnClickListener {
            it.visibility = View.GONE
            affirmation_play.visibility = View.VISIBLE
            affirmation_pause.visibility = View.GONE
            stop()
        }
        // The current player is released first so that play() sees null and builds a player for
        // the new position instead of resuming the old one.
        affirmation_next.setOnClickListener {
            stopPlayer()
            playNext()
        }
        affirmation_previous.setOnClickListener {
            stopPlayer()
            playPrevious()
        }
        // Starts the scroll at once. The banner and audio focus are set up only after this click,
        // so the play path must not rely on audioManager.
        affirmation_play.callOnClick()
        val adSize = AdSize.BANNER_HEIGHT_50
        adView = AdView(this, "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID", adSize)
        scroll_player_banner.addView(adView)
        adView.loadAd()
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManagerGainFocus()
    }

    /**
     * Wraps from the last index back to 0. For example, with 5 scrolls, position 4 becomes 5 and
     * then 0, so the list loops, also when a track completes.
     */
    private fun playNext() {
        position++
        if (position == audioList.size) {
            position = 0
        }
        play()
    }

    /**
     * Moving back from index 0 wraps to the last index and tells the user with a toast.
     */
    private fun playPrevious() {
        position--
        when {
            position < 0 -> {
                position = audioList.lastIndex
                Toast.makeText(this, "You have reached the Bottom", Toast.LENGTH_SHORT).show()
            }
        }
        play()
    }


    /**
     * Stores the offset reached in the current scroll under its position, or 0 when no player
     * exists, so the next play() of that scroll can offer to resume. This must come before the
     * stop click, which releases the player and nulls the field.
     */
    override fun onDestroy() {
        audioManagerLoseFocus()
        playerAffirmation?.let {
            defaultPreferences.saveScrollProgress(position, it.currentPosition)
        } ?: defaultPreferences.saveScrollProgress(position, 0)
        affirmation_stop.callOnClick()
        super.onDestroy()
    }

    fun pause() {
        playerAffirmation?.pause()
    }

    fun stop() {
        stopPlayer()
    }

    /**
     * Releases the native player. Nulling the field also ends the progress refresh chain at its
     * next tick and lets play() create a new player.
     */
    private fun stopPlayer() {
        playerAffirmation?.release()
        playerAffirmation = null
    }

    override fun onBackPressed() {
        // Pauses playback before the interstitial, so onDestroy still saves the reached position
        // before it stops the player. Its postOnClick with 0 finishes the activity.
        affirmation_pause.callOnClick()
        interstitialOnBackHelper.onClick(0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Downloads the current scroll's audio URL into the scrolls folder under the URL's file name,
     * the same path play() and mRealPlay() look at, and shows the percentage in txt_progress.
     */
    private fun downloadFile() {
        val txtProgress = findViewById<TextView>(R.id.txt_progress)
        txtProgress.visibility = View.VISIBLE
        PRDownloader.initialize(applicationContext)
        val config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build()
        PRDownloader.initialize(applicationContext, config)
        PRDownloader.download(audioList[position].audio, fileManager.SCROLLS.path, FilenameUtils.getName(audioList[position].audio))
                .build()
                .setOnStartOrResumeListener { }
                .setOnPauseListener { }
                .setOnCancelListener { }
                .setOnProgressListener { progress ->
                    val progressPercent = (progress.currentBytes * 100 / progress.totalBytes).toInt()
                    // The percentage is currentBytes times 100 divided by totalBytes in Long
                    // arithmetic. For example, 512000 of 2048000 bytes shows Loading: 25%.
                    val txtProgressLoading = findViewById<TextView>(R.id.txt_progress)
                    txtProgressLoading.text = "Loading: $progressPercent%"
                }
                .start(object : OnDownloadListener {
                    // Calls play() again while the player is still null, so it repeats the access
                    // check and, now that the file exists, goes on to the resume dialog or
                    // mRealPlay.
                    override fun onDownloadComplete() {
                        play()
                    }

                    override fun onError(error: com.downloader.Error?) {
                        txtProgress.visibility = View.GONE
                        Toast.makeText(this@NewScrollsPlayerActivity, "Could not download the scroll", Toast.LENGTH_SHORT).show()
                    }
                })


    }

    /**
     * Resumes an existing player, or sets up the current scroll when there is none. For a new
     * player, the final start() acts only if setup already created one. After a download or the
     * resume dialog, a later play() call starts it.
     */
    private fun play() {
        if (playerAffirmation == null) {
            // Only an index one past the end reaches this. playNext wraps before that can happen,
            // so this covers a position taken from the intent.
            if (audioList.size == position) {
                Toast.makeText(this, "No more Playable", Toast.LENGTH_SHORT).show()
                return
            }
            val txt_title = findViewById<TextView>(R.id.scroll_title)
            txt_title.text = audioList[position].title

            val txt_sub_title = findViewById<TextView>(R.id.scroll_sub_title)
            txt_sub_title.text = audioList[position].sub_title

            Glide.with(this)
                    .load(audioList[position].picture)
                    .into(scroll_picture)


            // Must match the paths used by downloadFile and mRealPlay; otherwise a downloaded file
            // would never be found.
            file = File(fileManager.SCROLLS.path, FilenameUtils.getName(audioList[position].audio))
            // Scrolls after the first three need premium access
            if (position > 2) {
                // When access is granted, setup continues as for free scrolls. When it is refused,
                // the stop button is clicked, which resets the buttons and releases any player.
                paymentPreferences.checkAccess("This audio is only available for premium users. Upgrade to play now!") {
                    if (it) {
                        proceedFromPayment(file)
                    } else {
                        affirmation_stop.callOnClick()
                    }
                }
            } else {
                proceedFromPayment(file)
            }


        }
        // Does nothing while the player is null, for example during a download or while the resume
        // dialog is open.
        playerAffirmation?.start()
    }

    /**
     * A missing file leads to a download, a saved nonzero offset leads to a dialog, and otherwise
     * the player is created directly.
     */
    private fun proceedFromPayment(file: File) {
        if (!file.exists()) {
            downloadFile()
        } else {
            val txtProgress = findViewById<TextView>(R.id.txt_progress)
            txtProgress.visibility = View.GONE
            // A saved offset of 0 means no resume is offered; onDestroy writes 0 when no player
            // existed.
            val thePreviousProgress: Int = defaultPreferences.getScrollProgress(position)
            if (thePreviousProgress != 0) {
                //There is previous progress
                playerAffirmation?.pause()
                val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(this)
                builder.setMessage("Do you wish to start off from where you stopped? (" + milliSecondsToTimer(thePreviousProgress.toLong()) + ")")
                        .setPositiveButton("Yes") { _, _ ->
                            cpos = thePreviousProgress
                            // Builds the player, seeks to the chosen offset, then calls play(),
                            // which finds a player and starts it from there. Both buttons keep
                            // this order because seeking before mRealPlay would act on null.
                            mRealPlay()
                            playerAffirmation?.seekTo(cpos)
                            play()
                        }
                        .setNegativeButton("No") { _, _ ->

                            cpos = 0
                            mRealPlay()
                            playerAffirmation?.seekTo(cpos)
                            play()
                        }
                val dialog: AlertDialog = builder.create()
                dialog.show()
            } else {
                mRealPlay()
            }
        }
    }

    /**
     * Creates the player for the current position from the local file. MediaPlayer.create returns
     * null when it cannot prepare the file; then no listeners are set and the later start() does
     * nothing. The play is recorded on the server each time.
     */
    fun mRealPlay() {
        playerAffirmation = MediaPlayer.create(this, Uri.fromFile(File(fileManager.SCROLLS.path, FilenameUtils.getName(audioList[position].audio))))
        playerAffirmation?.let { mediaPlayer -> setUpListener(mediaPlayer) }
        // When a scroll ends, the player is released and the next one is started, wrapping to 0
        // after the last.
        playerAffirmation?.setOnCompletionListener {
            stopPlayer()
            playNext()
        }

        recordPlayAction()
    }

    /**
     * Posts the current scroll's id to play_scroll.php under BASE_URL; the response is ignored.
     */
    private fun recordPlayAction() {
        AndroidNetworking.post(BASE_URL + "play_scroll.php")
                .addBodyParameter("id", audioList[position].id)
                .build()
                .getAsString(null)
    }

    /**
     * The bar's maximum is the track duration in milliseconds, so currentPosition values can be
     * written to it directly.
     */
    private fun setUpListener(mediaPlayer: MediaPlayer) {
        circularProgressBar.progressMax = mediaPlayer.duration.toFloat()
        Log.d(TAG, "run:+ " + circularProgressBar.progressMax)
        Log.d(TAG, "run:+ " + mediaPlayer.duration.toFloat())
        rescheduleRefresh()
    }

    /**
     * Refreshes the bar and elapsed time about every 100 ms. Each one-shot timer updates the views
     * on the UI thread and then schedules the next one. The chain runs while a player exists and
     * stops at the first tick that finds the field null, resetting the bar to 0.
     */
    fun rescheduleRefresh() {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Each refresh runs once on its own timer, whose thread ends with it.
                timer.cancel()
                runOnUiThread {
                    Log.d(TAG, "run: Updating")

                    playerAffirmation?.currentPosition?.let {
                        Log.d(TAG, "run:+++")
                        Log.d(TAG, "run: " + circularProgressBar.progress)
                        Log.d(TAG, "run: $it")
                        Log.d(TAG, "run: ${milliSecondsToTimer(it.toLong())}")
                        Log.d(TAG, "run:+++")
                        circularProgressBar.progress = it.toFloat()

                        val txt_progress = findViewById<TextView>(R.id.time_progress_slide)
                        txt_progress.text = milliSecondsToTimer(it.toLong())
                        rescheduleRefresh()
                    } ?: run {
                        circularProgressBar.progress = 0F
                    }
                }
            }
        }, 100)
    }

    /**
     * Formats milliseconds as m:ss, with an hours prefix from one hour on; minutes are not padded.
     * For example, 65000 gives 1:05, and 3725000 gives 1:2:05.
     */
    fun milliSecondsToTimer(milliseconds: Long): String {
        var finalTimerString = ""
        val secondsString: String

        // Convert total duration into time
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        // Add hours if there
        if (hours > 0) {
            finalTimerString = "$hours:"
        }

        // Prepending 0 to seconds if it is one digit
        secondsString = if (seconds < 10) {
            "0$seconds"
        } else {
            "" + seconds
        }
        finalTimerString = "$finalTimerString$minutes:$secondsString"

        // return timer string
        return finalTimerString
    }

    /**
     * Requests lasting media focus. On API 26 and up the request is kept in focusRequest because
     * audioManagerLoseFocus must abandon that same object. Delayed gain is accepted, so focus may
     * arrive later through afChangeListener.
     */
    fun audioManagerGainFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(afChangeListener)
                    .build()
            audioManager.requestAudioFocus(focusRequest!!)
        } else {
            audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    /**
     * Cancels running downloads and gives up audio focus before closing, and returns RESULT_OK
     * with an empty intent to the caller.
     */
    override fun finish() {
        PRDownloader.cancelAll()
        audioManagerLoseFocus()
        setResult(Activity.RESULT_OK, Intent())
        super.finish()
    }

    /**
     * On API 26 and up this needs the focusRequest set by audioManagerGainFocus. It runs from both
     * finish() and onDestroy().
     */
    fun audioManagerLoseFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest!!)
        } else {
            audioManager.abandonAudioFocus(afChangeListener)
        }
    }


}
