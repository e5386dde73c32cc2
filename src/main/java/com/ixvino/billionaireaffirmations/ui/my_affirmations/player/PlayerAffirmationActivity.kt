/*
 * Plays a list of affirmation audio files one at a time over a looping background track, with
 * volume, shuffle, repeat-twice and auto-stop timer controls. onCreate first makes sure the
 * background file is cached, downloading it if needed, and only then calls ui_ux_setUP.
 * ui_ux_setUP requests audio focus, wires the controls, parses the list passed in the "list" extra
 * and starts playback. The play and pause buttons are the central path: audio focus changes, back
 * presses, background changes and the "Repeat" dialog all press them through callOnClick, and the
 * buttons then call play/playBackground or pause/pauseBackground. Both MediaPlayer fields are null
 * until they are needed and are set back to null when released, so null means "create again from
 * currentPosition or from the saved background file".
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.player

import android.app.ProgressDialog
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
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cn.iwgang.countdownview.CountdownView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.BASE_URL
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.background_music.BackgroundMusicActivity
import com.ixvino.billionaireaffirmations.ui.preferences.DefaultPreferences
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.billionaireaffirmations.ui.preferences.RatingsPreferences
import com.ixvino.billionaireaffirmations.ui.scrolls.FilesManager
import com.ixvino.billionaireaffirmations.ui.share_with_friend.ShareWithFriendActivity
import com.ixvino.fbads.InterstitialHelper
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tiper.MaterialSpinner
import java.io.File
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * Completion listeners chain playback: a finished affirmation moves on through playNext, and a
 * finished background track is recreated so that it loops.
 */
class PlayerAffirmationActivity : AppCompatActivity() {

    private lateinit var audioManager: AudioManager

    /**
     * Kept so that audioManagerLoseFocus can abandon the same request object on API 26 and above.
     */
    private var focusRequest: AudioFocusRequest? = null

    private val TAG = "PlayerAffirmation"
    /**
     * Index into list of the affirmation that play() will create next; it is -1 when the list is
     * empty, and play() refuses any value outside list.indices.
     */
    var currentPosition = -1
    /**
     * Null between tracks and after stop; a non-null player that is paused is resumed by play()
     * instead of being recreated.
     */
    var playerAffirmation: MediaPlayer? = null
    private var playerBackground: MediaPlayer? = null
    private lateinit var list: List<PlayerAffirmations>
    /**
     * Set by every focus-loss case to whether the affirmation was playing, so that regaining focus
     * resumes only a session the loss interrupted.
     */
    var resumeOnAudioRegain = false

    private lateinit var dialog: ProgressDialog
    private lateinit var filesManager: FilesManager
    private lateinit var defaultPreferences: DefaultPreferences
    private lateinit var paymentPreferences: PaymentPreferences
    private lateinit var ratingPreferences: RatingsPreferences
    /**
     * Duration of the last accepted timer, reused by the "Repeat" button of the completion dialog
     * to restart the countdown.
     */
    private var counterAutoStopMillis = 0L

    private lateinit var interstitialOnBackHelper: InterstitialHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_affirmation)
        supportActionBar?.title = "Affirmation Player"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        ratingPreferences = RatingsPreferences(this)
        defaultPreferences = DefaultPreferences(this)
        paymentPreferences = PaymentPreferences(this)
        filesManager = FilesManager(this)
        // onBackPressed calls onClick(0), and postOnClick finishes the activity when it receives
        // position 0, so leaving by back goes through this helper.
        interstitialOnBackHelper = object : InterstitialHelper(this, getString(R.string.ads_interstitial)) {
            override fun postOnClick(position: Int) {
                if (position == 0) {
                    finish()
                }
            }

        }

        // All player wiring waits until the background file exists or its download has failed.
        if (defaultPreferences.getBackgroundMusic()?.exists() == true) {
            ui_ux_setUP()
        } else {

            dialog = ProgressDialog(this).apply {
                setTitle("Caching Background Music (Money Magnet)")
                show()
            }

            PRDownloader
                .download("${BASE_URL}BackgroundMusic/grance_amb.mp3", filesManager.generateBackgroundMusicFolder(), filesManager.generateBackgroundMusicFileName("3"))
                .build()
                .setOnProgressListener(object : OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        // Integer percentage of the download, e.g. 512 of 2048 bytes gives 512 *
                        // 100 / 2048 = 25, shown as " 25%".
                        val progressPercent = progress.currentBytes * 100 / progress.totalBytes
                        dialog.setMessage(" ${progressPercent.toInt()}%")
                    }
                })
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        dialog.dismiss()
                        // The path saved here is the one playBackground reads back through
                        // getBackgroundMusic.
                        defaultPreferences.saveBackgroundMusic(filesManager.generateBackgroundMusicPath("3"))
                        ui_ux_setUP()
                    }

                    override fun onError(error: com.downloader.Error?) {
                        dialog.dismiss()
                        Log.e("?>?>", "onError: $error")
                        // The player still works; playBackground says that there is no background music.
                        ui_ux_setUP()
                    }
                })
        }

    }

    /**
     * Pauses both players through the pause button before the interstitial helper runs;
     * super.onBackPressed is not called, so closing relies on postOnClick.
     */
    override fun onBackPressed() {
        findViewById<ExtendedFloatingActionButton>(R.id.affirmation_pause).callOnClick()
        interstitialOnBackHelper.onClick(0)
    }

    /**
     * On API 26 and above builds an AudioFocusRequest for media music and keeps it in
     * focusRequest; older versions register afChangeListener directly. The result of the request
     * is not checked. Because delayed gain is accepted, AUDIOFOCUS_GAIN may reach the listener
     * later.
     */
    fun audioManagerGainFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(playbackAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(afChangeListener)
                .build()
            audioManager.requestAudioFocus(focusRequest!!)
        } else {
            audioManager.requestAudioFocus(
                afChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }


    }

    /**
     * Turns focus changes into button presses, so the icons and both players stay in step with
     * each other.
     */
    var afChangeListener: AudioManager.OnAudioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                // Presses play only when a loss earlier recorded that the affirmation was playing.
                AudioManager.AUDIOFOCUS_GAIN -> {
                    if (resumeOnAudioRegain) {
                        findViewById<ExtendedFloatingActionButton>(R.id.affirmation_play).callOnClick()
                    }
                }

                // Lost focus for an unbounded amount of time: pause playback
                AudioManager.AUDIOFOCUS_LOSS -> {
                    resumeOnAudioRegain = playerAffirmation?.isPlaying == true
                    findViewById<ExtendedFloatingActionButton>(R.id.affirmation_pause).callOnClick()
                }

                // Lost focus for a short time: pause playback, it is likely to resume
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    resumeOnAudioRegain = playerAffirmation?.isPlaying == true
                    findViewById<ExtendedFloatingActionButton>(R.id.affirmation_pause).callOnClick()
                }

                // Lost focus for a short time with ducking allowed: pause playback as well
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    resumeOnAudioRegain = playerAffirmation?.isPlaying == true
                    findViewById<ExtendedFloatingActionButton>(R.id.affirmation_pause).callOnClick()
                }
            }
        }


    }

    private fun audioManagerLoseFocus() {
        // Focus is only requested once the player has been set up
        if (!::audioManager.isInitialized) return
        // focusRequest is non-null on API 26 and above here, because ui_ux_setUP assigns
        // audioManager and then calls audioManagerGainFocus right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest!!)
        } else {
            audioManager.abandonAudioFocus(afChangeListener)
        }
    }

    /**
     * Order matters here. audioManager must be assigned before focus is requested. Each seek bar
     * gets its saved progress before its listener is attached, so restoring a value does not save
     * it again. The list is parsed after the play button has its listener, so the callOnClick
     * there can start playback.
     */
    private fun ui_ux_setUP() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManagerGainFocus()

        // PLAY BUTTON
        findViewById<ExtendedFloatingActionButton>(R.id.affirmation_play).setOnClickListener {
            it.visibility = View.GONE
            findViewById<ExtendedFloatingActionButton>(R.id.affirmation_pause).visibility =
                View.VISIBLE
            play()
            playBackground()
        }

        // PAUSE BUTTON
        findViewById<ExtendedFloatingActionButton>(R.id.affirmation_pause).setOnClickListener {
            it.visibility = View.GONE
            findViewById<ExtendedFloatingActionButton>(R.id.affirmation_play).visibility =
                View.VISIBLE
            pause()
            pauseBackground()
        }

        // STOP BUTTON
        findViewById<ExtendedFloatingActionButton>(R.id.affirmation_stop).setOnClickListener {
            finish()
        }

        // COUNTER STOP BUTTON
        findViewById<CountdownView>(R.id.counterAutoStop).setOnClickListener {
            showTimerPicker()
        }

        findViewById<CountdownView>(R.id.counterAutoStop).apply {
            visibility = View.GONE
            // When the timer runs out, both players stop and currentPosition goes back to 0. The
            // completion dialog is passed as the callback to ratingPreferences.promptInApp.
            setOnCountdownEndListener {
                affirmation_stop_functionality()
                ratingPreferences.promptInApp { countDownFinishedDIALOG() }
            }
        }

        // AFFIRMATION PLAYER VOLUME SEEK BAR
        findViewById<SeekBar>(R.id._affirmation_volume_seek_bar).apply {
            progress = defaultPreferences.getVolumeProgress(DefaultPreferences.KEY_AFFIRMATION_MUSIC_VOL)
        }
        findViewById<SeekBar>(R.id._affirmation_volume_seek_bar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Also fires when progress is set from code. The new volume is applied to the live
                // player at once and stored under its preference key.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    setAffirmationPlayerVolume(progress)
                    defaultPreferences.saveVolumeProgress(
                        DefaultPreferences.KEY_AFFIRMATION_MUSIC_VOL,
                        seekBar!!.progress
                    )
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

        // BACKGROUND PLAYER VOLUME SEEK BAR
        findViewById<SeekBar>(R.id._background_volume_seek_bar).apply {
            progress = defaultPreferences.getVolumeProgress(DefaultPreferences.KEY_BACKGROUND_MUSIC_VOL)
        }
        findViewById<SeekBar>(R.id._background_volume_seek_bar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Same as the affirmation bar, but it drives playerBackground and its own
                // preference key.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    setBackgroundPlayerVolume(progress)
                    defaultPreferences.saveVolumeProgress(
                        DefaultPreferences.KEY_BACKGROUND_MUSIC_VOL,
                        seekBar!!.progress
                    )
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

        // The extra holds a JSON array of PlayerAffirmations. An empty array sets the position to
        // -1, so the automatic play press below only shows a toast.
        intent.extras?.getString("list")?.also {
            list = Gson().fromJson(it, object : TypeToken<List<PlayerAffirmations>>() {}.type)
            currentPosition = if (list.isEmpty()) -1 else 0
            findViewById<ExtendedFloatingActionButton>(R.id.affirmation_play).callOnClick()
        }

        // CHANGE BACKGROUND MUSIC BUTTON
        findViewById<TextView>(R.id.btn_change_background_music).setOnClickListener {
            findViewById<ExtendedFloatingActionButton>(R.id.affirmation_pause).callOnClick()
            // The returned path is saved, and it may be null. The background player is released so
            // that the play press recreates it from the newly saved file.
            startForResult(Intent(this, BackgroundMusicActivity::class.java)) { result ->
                defaultPreferences.saveBackgroundMusic(result.data?.extras?.getString("path"))
                stopBackgroundPlayer()
                findViewById<ExtendedFloatingActionButton>(R.id.affirmation_play).callOnClick()
            }
        }

        // UI PICK RANDOM
        findViewById<CheckBox>(R.id._ui_pick_random).apply {
            isChecked = defaultPreferences.getBooleanProgress(DefaultPreferences.KEY_PLAYER_RANDOM)
        }
        findViewById<CheckBox>(R.id._ui_pick_random).setOnCheckedChangeListener { buttonView, isChecked ->
            paymentPreferences.checkAccess {
                if (it) {
                    defaultPreferences.saveBooleanProgress(
                        DefaultPreferences.KEY_PLAYER_RANDOM, isChecked
                    )
                } else {
                    buttonView.isChecked = false
                }
            }
        }

        // _repeat_affirmation_twice
        findViewById<CheckBox>(R.id._repeat_affirmation_twice).apply {
            isChecked = defaultPreferences.getBooleanProgress(DefaultPreferences.KEY_PLAYER_REPEAT_TWICE)
        }
        findViewById<CheckBox>(R.id._repeat_affirmation_twice).setOnCheckedChangeListener { buttonView, isChecked ->
            paymentPreferences.checkAccess {
                if (it) {
                    defaultPreferences.saveBooleanProgress(
                        DefaultPreferences.KEY_PLAYER_REPEAT_TWICE, isChecked
                    )
                } else {
                    buttonView.isChecked = false
                }
            }
        }

        // SPINNER
        val spinnerArray = arrayOf("Never", "Set Timer")

        // The item order matters: the listener treats position 0 as "Never" and position 1 as "Set
        // Timer".
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<MaterialSpinner>(R.id.spinnerAutoStop).setAdapter(adapter)
        findViewById<MaterialSpinner>(R.id.spinnerAutoStop).setSelection(0)
        findViewById<TextView>(R.id.txtAutoStop).visibility = View.GONE
        findViewById<MaterialSpinner>(R.id.spinnerAutoStop).setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: MaterialSpinner, view: View?, position: Int, id: Long
                ) {
                    // "Never" needs no access check; it stops the countdown and hides it.
                    if (position == 0) {
                        stopGoneCounterAutoStop()
                        return
                    }
                    paymentPreferences.checkAccess {
                        if (it) {
                            if (position == 1) {
                                showTimerPicker()
                            }
                        } else {
                            // Without access the spinner goes back to "Never".
                            findViewById<MaterialSpinner>(R.id.spinnerAutoStop).setSelection(0)
                        }
                    }
                }

                override fun onNothingSelected(parent: MaterialSpinner) {
                }
            })
    }

    /**
     * "Repeat" resumes playback from the position stop() left, which is 0, and restarts the
     * countdown with counterAutoStopMillis.
     */
    internal fun countDownFinishedDIALOG() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Good Job!")
            .setMessage("You have completed your affirmation session")
            .setPositiveButton("Repeat") { dialogInterface, which ->
                findViewById<ExtendedFloatingActionButton>(R.id.affirmation_play).callOnClick()
                findViewById<CountdownView>(R.id.counterAutoStop).start(counterAutoStopMillis)
            }
            .setNeutralButton("Invite your Friends") { _, _ ->
                startActivity(Intent(this, ShareWithFriendActivity::class.java))
            }
            .create().apply { show() }
    }

    /**
     * stop() and stopBackground() release both players and reset currentPosition to 0, so the next
     * play press starts at the first affirmation.
     */
    internal fun affirmation_stop_functionality() {
        findViewById<ExtendedFloatingActionButton>(R.id.affirmation_play).visibility = View.VISIBLE
        findViewById<ExtendedFloatingActionButton>(R.id.affirmation_pause).visibility = View.GONE
        stop()
        stopBackground()
    }

    internal fun stopGoneCounterAutoStop() {
        findViewById<CountdownView>(R.id.counterAutoStop).stop()
        findViewById<CountdownView>(R.id.counterAutoStop).visibility = View.GONE
    }

    /**
     * Adds the three fields together as milliseconds, and an empty field counts as 0. For example
     * 1 hour, 30 minutes and 15 seconds give 3,600,000 + 1,800,000 + 15,000 = 5,415,000 ms. Cancel
     * passes 0. The dialog cannot be dismissed any other way, so func is called exactly once.
     */
    private fun requestTime(func: (Long) -> Unit) {

        val timerView = layoutInflater.inflate(R.layout.timer_dialog, null)
        MaterialAlertDialogBuilder(this)
            .setView(timerView)
            .setPositiveButton("Okay") { _, _ ->
                val parsedSeconds = timerView.findViewById<EditText>(R.id.edtSeconds).text.toString()
                val milliSeconds = if (parsedSeconds.isEmpty()) 0L else TimeUnit.SECONDS.toMillis(parsedSeconds.toLong())

                val parsedMinutes = timerView.findViewById<EditText>(R.id.edtMinutes).text.toString()
                val milliMinutes = if (parsedMinutes.isEmpty()) 0L else TimeUnit.MINUTES.toMillis(parsedMinutes.toLong())

                val parsedHours = timerView.findViewById<EditText>(R.id.edtHours).text.toString()
                val milliHours = if (parsedHours.isEmpty()) 0L else TimeUnit.HOURS.toMillis(parsedHours.toLong())

                func(milliSeconds + milliMinutes + milliHours)
            }.setNegativeButton("Cancel") { _, _ ->
                func(0)
            }.setCancelable(false).create().show()
    }

    internal fun showTimerPicker() {
        // A result of 0, from Cancel or from all fields empty, starts no countdown and puts the
        // spinner back on "Never".
        requestTime {
            Log.d(TAG, "onItemSelected: $it")
            if (it != 0L) {
                // Any running countdown is stopped first, so only one countdown runs at a time.
                stopGoneCounterAutoStop()
                findViewById<CountdownView>(R.id.counterAutoStop).visibility = View.VISIBLE
                findViewById<CountdownView>(R.id.counterAutoStop).start(it)
                counterAutoStopMillis = it
            } else {
                findViewById<MaterialSpinner>(R.id.spinnerAutoStop).setSelection(0)
            }
        }

    }

    /**
     * Maps seek bar progress to a MediaPlayer volume by dividing by 100, e.g. 40 becomes 0.4 for
     * both channels. With no argument it reads the bar's current value, which is how a newly
     * created player gets the saved volume.
     */
    private fun setAffirmationPlayerVolume(progress: Int? = null) {
        val value = progress ?: findViewById<SeekBar>(R.id._affirmation_volume_seek_bar).progress
        (value.toFloat() / 100.toFloat()).also { volume ->
            playerAffirmation?.setVolume(volume, volume)
        }
    }

    private fun setBackgroundPlayerVolume(progress: Int? = null) {
        val value = progress ?: findViewById<SeekBar>(R.id._background_volume_seek_bar).progress
        (value.toFloat() / 100.toFloat()).also { volume ->
            playerBackground?.setVolume(volume, volume)
        }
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
     * A paused player is only restarted. When the field is null, a new player is created for
     * list[currentPosition], the title is shown and the volume is applied. MediaPlayer.create
     * returns null when it fails, and the safe call then skips start.
     */
    fun play() {

        if (playerAffirmation == null) {

            // play() stops here only when currentPosition is outside the list: list.size, which
            // playNext wraps to 0 before reaching, or -1 for an empty list.
            if (currentPosition !in list.indices) {
                Toast.makeText(this, "No more Playable", Toast.LENGTH_SHORT).show()
                return
            }

            findViewById<TextView>(R.id.txt_player_affirmation).apply {
                text = list[currentPosition].title
            }

            playerAffirmation = MediaPlayer.create(
                this, Uri.fromFile(File(list[currentPosition].path))
            )

            setAffirmationPlayerVolume()

            // playsCounter counts how often the current item has played. With repeat-twice
            // checked, the first completion replays the same item and sets the counter to 2; the
            // second completion moves to the next item and resets it to 1. Without repeat-twice,
            // every completion moves on.
            playerAffirmation?.setOnCompletionListener {
                stopPlayer()
                if (findViewById<CheckBox>(R.id._repeat_affirmation_twice).isChecked) {
                    if (playsCounter == 2) {
                        playNext()
                        playsCounter = 1
                    } else {
                        play()
                        playsCounter++
                    }
                } else {
                    playsCounter = 1
                    playNext()
                }
            }

        }

        playerAffirmation?.start()

    }

    /**
     * Formats a duration as [h:]m:ss, and only seconds are zero-padded. For example 3,725,000 ms
     * gives 1 hour, 2 minutes and 5 seconds, so "1:2:05"; 65,000 ms gives "1:05".
     */
    fun milliSecondsToTimer(milliseconds: Long): String {
        var finalTimerString = ""
        var secondsString: String

        // Convert total durations into time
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
     * Reads the saved background file each time it has to create a player, so a changed file takes
     * effect after stopBackgroundPlayer. A missing or absent file only shows a toast, and the
     * affirmation keeps playing without background music.
     */
    fun playBackground() {

        if (playerBackground == null) {
            defaultPreferences.getBackgroundMusic().also {
                Log.d(TAG, "playBackground: STEP: 1: ${it?.path}")
                if (it == null || !it.exists()) {
                    Toast.makeText(this, "No Background Music", Toast.LENGTH_SHORT).show()
                    return
                }
                playerBackground = MediaPlayer.create(this, Uri.fromFile(it))
            }

            setBackgroundPlayerVolume()

            // Loops by releasing the finished player and creating a new one from the saved file.
            playerBackground?.setOnCompletionListener {
                stopBackgroundPlayer()
                playBackground()
            }
        }

        playerBackground?.start()

    }

    /**
     * Keeps the player and its position so that play() can resume it.
     */
    fun pause() {
        playerAffirmation?.pause()
    }

    fun pauseBackground() {
        playerBackground?.pause()
    }

    /**
     * Besides releasing the player, it moves the next playback back to the first item.
     */
    fun stop() {
        currentPosition = 0
        stopPlayer()
    }

    fun stopBackground() {
        currentPosition = 0
        stopBackgroundPlayer()
    }

    /**
     * Setting the field to null is what makes play() create a fresh player for currentPosition.
     */
    private fun stopPlayer() {
        playerAffirmation?.also {
            it.release()
            playerAffirmation = null
        }
    }

    internal fun stopBackgroundPlayer() {
        playerBackground?.also {
            it.release()
            playerBackground = null
        }
    }

    /**
     * Returns a value from `from` to `to - 1`, e.g. rand(0, 3) gives 0, 1 or 2; `to` must be
     * greater than `from`.
     */
    fun rand(from: Int, to: Int): Int {
        return Random().nextInt(to - from) + from
    }

    var playsCounter = 1
    /**
     * With shuffle checked, any index may come up, including the current one. Otherwise it steps
     * forward and wraps, e.g. with 3 items index 2 becomes 3 and then 0. The new index is played
     * at once.
     */
    private fun playNext() {
        if (findViewById<CheckBox>(R.id._ui_pick_random).isChecked) {
            currentPosition = rand(0, list.size)
        } else {
            currentPosition++
            if (currentPosition == list.size) {
                currentPosition = 0
            }
        }
        play()
    }

    /**
     * In order it steps back and wraps from 0 to the last index with a toast.
     */
    private fun playPrevious() {
        if (findViewById<CheckBox>(R.id._ui_pick_random).isChecked) {
            currentPosition = (0..list.size + 1).random() - 1
        } else {
            currentPosition--
            if (currentPosition < 0) {
                currentPosition = list.lastIndex
                Toast.makeText(this, "You have reached the Bottom", Toast.LENGTH_SHORT).show()
            }
        }

        play()
    }

    /**
     * Cancels downloads still running from onCreate and gives up audio focus before the activity
     * closes.
     */
    override fun finish() {

        PRDownloader.cancelAll()

        audioManagerLoseFocus()
        super.finish()
    }

    override fun onDestroy() {
        // Releases both MediaPlayers and resets the buttons, so no player outlives the activity;
        // audio focus is given up too, also when the activity is destroyed without finish.
        affirmation_stop_functionality()
        audioManagerLoseFocus()
        super.onDestroy()
    }
}
