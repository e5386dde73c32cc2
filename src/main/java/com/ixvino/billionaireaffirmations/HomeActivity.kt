/*
 * Hosts the bottom-navigation home screen together with a small audio player card driven by an
 * AudioStreamingManager. onCreate sets up preferences, ads, payment checks and navigation, asks
 * for storage and audio permissions, wires the play/pause and stop buttons, and may show a backup
 * reminder. Between onStart and onStop the activity is subscribed to the manager's callbacks,
 * which switch the play/pause icon, fill the time and title labels and show or hide the card.
 * onResume resyncs the card with whatever the manager currently holds, and currentSong keeps the
 * track last shown.
 */
package com.ixvino.billionaireaffirmations

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController

import com.ixvino.billionaireaffirmations.ui.backup_and_restore.BackUpAndRestoreActivity
import com.ixvino.billionaireaffirmations.ui.preferences.DefaultPreferences
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.billionaireaffirmations.ui.preferences.RatingsPreferences
import com.facebook.ads.AudienceNetworkAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import dm.audiostreamer.AudioStreamingManager
import dm.audiostreamer.CurrentSessionCallback
import dm.audiostreamer.MediaMetaData

import java.util.concurrent.TimeUnit

class HomeActivity : AppCompatActivity(), CurrentSessionCallback {

    private val TAG = HomeActivity::class.java.simpleName

    /**
     * Assigned in onCreate; onBackPressed uses it, so it must be set before any back press can
     * arrive.
     */
    private lateinit var ratingPreferences: RatingsPreferences

    //Audio Player
    private var streamingManager: AudioStreamingManager ?= null
    /**
     * Set only by showMediaInfo; setMaxTime dereferences it with !!, which holds because
     * setMaxTime is only called from showMediaInfo after a non-null check. updatePlaybackState
     * writes the latest state into it.
     */
    private var currentSong:MediaMetaData ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)

        //Rating Preferences
        ratingPreferences = RatingsPreferences(this,true)

        AudienceNetworkAds.initialize(this)

        //Default Preferences
        DefaultPreferences(this).initializeFirstTime()

        //Payment Prefs
        val paymentPreferences = PaymentPreferences(this)
        paymentPreferences.initialize()
        paymentPreferences.checkProductsAndSubscriptionStates()

        val navController = findNavController(R.id.nav_host_fragment)
        navView.setupWithNavController(navController)

       // Asks for storage and microphone permissions each time onCreate runs; both listener
       // callbacks are empty, so granting or denying changes nothing in this activity.
       Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                }
            }).check()

        // Must run before the buttons or onResume use streamingManager: playPauseEvent and
        // onResume dereference it with !!, and onStart subscribes through it.
        configAudioStreamer()
        val playPauseBtn = findViewById<ImageView>(R.id.btn_scroll_player_play_pause)
        playPauseBtn.setOnClickListener {
            playPauseEvent()
        }

        val stopPlayerBtn = findViewById<ImageView>(R.id.btn_scroll_player_stop)
        stopPlayerBtn.setOnClickListener {
            streamingManager?.cleanupPlayer(true,true)
        }

        // Runs on every onCreate, so an overdue reminder reappears after the activity is recreated
        // or relaunched.
        checkNextBackup()

    }

    /**
     * The back press only finishes when the rating prompt reports true; otherwise the user stays
     * on this screen.
     */
    override fun onBackPressed() {
        ratingPreferences.promptWhileClosing { shouldFinish ->
            if (shouldFinish) {
                super.onBackPressed()
            }
        }
    }

    /**
     * Reads the next backup date, where null means no reminder. When the date is already past,
     * shows a dialog that back or an outside tap cannot dismiss; "Later" only closes it and
     * nothing here moves the date, so it returns on the next check.
     */
    private fun checkNextBackup(){
        val nextBackUp = DefaultPreferences(this).getNextBackupDate()
        nextBackUp?.let {
            if (it.isBeforeNow){
                MaterialAlertDialogBuilder(this)
                    .setTitle("BackUp Alert!")
                    .setMessage("You need to backup your data to avoid data loss")
                    .setNegativeButton("Later"){_,_ ->

                    }
                    .setPositiveButton("BackUp"){_,_ ->
                        startActivity(Intent(this,BackUpAndRestoreActivity::class.java))
                    }.setCancelable(false).create().show()
            }
        }

    }

    //Audio Player
    private fun configAudioStreamer(){
        streamingManager = AudioStreamingManager.getInstance(this)
    }

    override fun onStart() {
        super.onStart()
        // Subscribed only while started, so the callbacks below touch views only when the activity
        // is visible.
        streamingManager?.subscribesCallBack(this)
    }

    override fun onStop() {
        super.onStop()
        streamingManager?.unSubscribeCallBack()
    }

    /**
     * Maps player states to the card: PLAYING shows the pause icon, PAUSED the play icon, STOPPED
     * hides the card, while NONE and BUFFERING are only logged. Any state, handled or not, is then
     * stored on currentSong when one is shown.
     */
    override fun updatePlaybackState(state: Int) {
        when(state){
            PlaybackStateCompat.STATE_PLAYING -> {
                Log.d(TAG, "updatePlaybackState: STATE_PLAYING")
                actionPlay()
            }
            PlaybackStateCompat.STATE_PAUSED -> {
                Log.d(TAG, "updatePlaybackState: STATE_PAUSED")
                actionPause()
            }
            PlaybackStateCompat.STATE_NONE -> {
                Log.d(TAG, "updatePlaybackState: STATE_NONE")
            }
            PlaybackStateCompat.STATE_STOPPED -> {
                Log.d(TAG, "updatePlaybackState: STATE_STOPPED")
                actionStop()
            }
            PlaybackStateCompat.STATE_BUFFERING -> {
                Log.d(TAG, "updatePlaybackState: STATE_BUFFERING")
            }
        }
        currentSong?.playState = state
    }

    /**
     * Completion only resets the icon to play; the card stays visible.
     */
    override fun playSongComplete() {
        actionPause()
    }

    private fun playPauseEvent(){
        if (streamingManager!!.isPlaying) streamingManager!!.handlePauseRequest()
        else streamingManager!!.handlePlayRequest()
    }

    private fun actionStop() {
        val mContainerSong = findViewById<MaterialCardView>(R.id.homePlayerContainer)
        mContainerSong.visibility = View.GONE
    }

    private fun actionPause() {
        val mPlayPause = findViewById<ImageView>(R.id.btn_scroll_player_play_pause)
        mPlayPause.setImageResource(R.drawable.icons8_play_100px)
    }

    private fun actionPlay() {
        val mPlayPause = findViewById<ImageView>(R.id.btn_scroll_player_play_pause)
        mPlayPause.setImageResource(R.drawable.icons8_pause_100px)
    }

    /**
     * progress is treated as milliseconds and shown as whole seconds in the progress label.
     */
    override fun currentSeekBarPosition(progress: Int) {
        Log.w(TAG, "currentSeekBarPosition: $progress" )
        setPGTime(progress)
    }

    /**
     * Current, next and previous track changes all go through showMediaInfo in the same way.
     */
    override fun playCurrent(indexP: Int, currentAudio: MediaMetaData?) {
        showMediaInfo(currentAudio)
    }

    override fun playNext(indexP: Int, data: MediaMetaData?) {
        showMediaInfo(data)
    }

    override fun playPrevious(indexP: Int, currentAudio: MediaMetaData?) {
        showMediaInfo(currentAudio)
    }

    private fun setMaxTime() {
        val txt = findViewById<TextView>(R.id.time_total_slide)
        txt.text = formatMills(currentSong!!.mediaDuration.toLong())
    }

    private fun setPGTime(progress: Int) {
        val txt = findViewById<TextView>(R.id.time_progress_slide)
        txt.text = formatMills(progress.toLong())
    }

    /**
     * Truncates to whole seconds with no minutes part: 65,999 ms gives "65s" and 999 ms gives
     * "0s".
     */
    private fun formatMills(millis: Long): String {
        return String.format("%ds", TimeUnit.MILLISECONDS.toSeconds(millis))
    }

    /**
     * Refreshes the card from the manager's current audio, so a null track hides it, then matches
     * the icon to isPlaying; streamingManager must already be set by onCreate.
     */
    override fun onResume() {
        super.onResume()
        showMediaInfo(streamingManager?.currentAudio)
        if (streamingManager!!.isPlaying) actionPlay() else actionPause()
    }

    /**
     * Records media as currentSong. With a track, resets progress to "0s" and shows its duration
     * and title; with null, hides the card and puts "..." in the three labels. For example, a
     * 90,000 ms track shows "0s" and "90s".
     */
    private fun showMediaInfo(media: MediaMetaData?) {
        currentSong = media
        currentSong?.let {
            setPGTime(0)
            setMaxTime()
            loadSongDetails(media)
        }
        val container = findViewById<MaterialCardView>(R.id.homePlayerContainer)
        container.visibility =  if (currentSong != null) View.VISIBLE else  View.GONE
        if (currentSong == null) {
            findViewById<TextView>(R.id.time_progress_slide).text = "..."
            findViewById<TextView>(R.id.time_total_slide).text = "..."
            findViewById<TextView>(R.id.txt_player_affirmation).text = "..."
        }
    }

    private fun loadSongDetails(metaData: MediaMetaData?) {
        val mSongNameTV = findViewById<TextView>(R.id.txt_player_affirmation)
        mSongNameTV.text = metaData?.mediaTitle
    }

}
