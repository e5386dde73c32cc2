/*
 * Lets the user pick a background track from a server-supplied list or from a file on the phone,
 * and returns the chosen local file path to the calling activity. The list is fetched once in
 * onCreate and shown through the adapter. A tap on a list item goes to activateCurrentAudio, which
 * checks premium access and then passes the track to useCurrentAudio to download it with
 * PRDownloader. When the file exists on disk, musicSelected sets RESULT_OK with a "path" extra and
 * finishes. Previews go through play and proceedToSelect on the static HXMusic player, whose
 * listener switches the play, pause and stop buttons, while audio focus is held from onCreate
 * until finish.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.player.background_music

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_LOSS
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
import android.media.AudioManager.OnAudioFocusChangeListener
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.BASE_URL
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.billionaireaffirmations.ui.scrolls.FilesManager
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import com.google.gson.Gson
import com.huhx0015.hxaudio.audio.HXMusic
import com.huhx0015.hxaudio.builder.HXMusicBuilder
import com.huhx0015.hxaudio.interfaces.HXMusicListener
import com.huhx0015.hxaudio.model.HXMusicItem
import kotlinx.android.synthetic.main.activity_background_music.*
import java.io.File

class BackgroundMusicActivity : AppCompatActivity() {
    private lateinit var dialog: ProgressDialog
    /**
     * Set only by proceedToSelect, and read by onMusicPrepared, so a prepared callback must not
     * arrive before a track has been chosen here.
     */
    private lateinit var currentMusic: BackgroundMusic
    private val TAG = "BackgroundMusic"
    /**
     * Stays null until proceedToSelect loads a track; until then startPlaying switches the buttons
     * but plays nothing.
     */
    private var hxMusic: HXMusicBuilder? = null
    private lateinit var paymentPreferences: PaymentPreferences
    private lateinit var adapter: BackgroundMusicAdapter

    private lateinit var audioManager: AudioManager
    /**
     * Built only on API 26 and later, and audioManagerLoseFocus dereferences it there, so
     * audioManagerGainFocus must have run first.
     */
    private var focusRequest: AudioFocusRequest? = null
    /**
     * Remembers whether music was playing when focus was lost, so a later focus gain resumes only
     * playback that the loss interrupted.
     */
    var resumeOnAudioRegain = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background_music)

        paymentPreferences = PaymentPreferences(this)

        val config = PRDownloaderConfig.newBuilder()
            .setDatabaseEnabled(true)
            .build()
        // Must be initialized before useCurrentAudio calls PRDownloader.download.
        PRDownloader.initialize(applicationContext, config)

        supportActionBar?.title = "Background Music"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The music list keeps its default value; it is filled once the server responds
        adapter = BackgroundMusicAdapter(this, paymentPreferences = paymentPreferences) { currentAudio ->
            activateCurrentAudio(currentAudio)
        }
        rv_background_music.adapter = adapter
        // HXMusic is static, so this single listener drives this activity's player views for every
        // track loaded later.
        HXMusic.setListener(object : HXMusicListener {
            override fun onMusicPrepared(music: HXMusicItem?) {
                Log.d(TAG, "onMusicPrepared: ")
                // Replaces the "Loading..." text that proceedToSelect shows while the track
                // prepares.
                container_player_title.text = currentMusic.title
            }

            override fun onMusicCompletion(music: HXMusicItem?) {
                Log.d(TAG, "onMusicCompletion: ")
            }

            override fun onMusicBufferingUpdate(music: HXMusicItem?, percent: Int) {
                Log.d(TAG, "onMusicBufferingUpdate: $percent")
            }

            override fun onMusicPause(music: HXMusicItem?) {
                container_player_stop.visibility = View.VISIBLE
            }

            override fun onMusicStop(music: HXMusicItem?) {
                // Stop resets the controls to the state before playback, with only the play button
                // shown.
                container_player_stop.visibility = View.GONE
                container_player_pause.visibility = View.GONE
                container_player_play.visibility = View.VISIBLE
            }

        })
        player_container.visibility=View.GONE
        container_player_play.setOnClickListener {
            startPlaying()
        }
        container_player_stop.setOnClickListener {
            HXMusic.stop()
        }
        container_player_pause.setOnClickListener {
            // The icon shows the action the next tap will take: the play icon while paused and the
            // pause icon while playing.
            if (HXMusic.isPlaying()) {
                container_player_pause.setImageResource(R.drawable.icons8_play_100px)
                HXMusic.pause()
            } else {
                container_player_pause.setImageResource(R.drawable.icons8_pause_100px)
                HXMusic.resume(applicationContext)
            }
        }

        btn_upload_from_phone.setOnClickListener {
            // The picker opens only when checkAccess reports true; otherwise the tap has no
            // effect.
            paymentPreferences.checkAccess {
                if (it) {
                    val intent = Intent()
                    intent.type = "audio/*"
                    intent.action = Intent.ACTION_GET_CONTENT

                    startForResult(intent) {
                        val uri = it.data?.data
                        // The picked item becomes a file path, and musicSelected accepts it only
                        // if a file exists at that path.
                        val path = FilePath.getPath(this, uri)
                        musicSelected(path)
                    }
                }
            }
        }

        fetchBackgroundMusic()

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Focus is requested when the screen opens, not when playback starts, and is held until
        // finish.
        audioManagerGainFocus()

    }

    private fun activateCurrentAudio(currentMusic: BackgroundMusic) {
        // Stops any running preview before another track is downloaded.
        HXMusic.stop()
        // Only the string "1" marks premium; any other value, including an empty string, is
        // treated as free.
        if (currentMusic.is_premium == "1") {
            paymentPreferences.checkAccess {
                if (it) useCurrentAudio(currentMusic)
            }
        } else {
            useCurrentAudio(currentMusic)
        }
    }

    private fun useCurrentAudio(audio: BackgroundMusic) {
        val filesManager = FilesManager(this)
        // Only URLs beginning with "http" are downloaded; for any other URL this method does
        // nothing.
        if (audio.url.startsWith("http")) {
            dialog = ProgressDialog(this)
            dialog.setTitle("Downloading (${audio.title})")
            dialog.show()

            // The folder and the name come from audio.id, and onDownloadComplete asks FilesManager
            // for the path built from the same id, so both must resolve to the same file.
            PRDownloader.download(
                audio.url,
                filesManager.generateBackgroundMusicFolder(),
                filesManager.generateBackgroundMusicFileName(audio.id)
            )
                .build()
                .setOnProgressListener {
                    // Multiplying before dividing keeps integer division from dropping the value
                    // to zero, for example 250000 of 1000000 bytes gives 25.
                    val progressPercent: Int = (it.currentBytes * 100 / it.totalBytes).toInt()
                    dialog.setMessage(" $progressPercent%")
                }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        dialog.dismiss()
                        // On success musicSelected returns the downloaded path and closes the
                        // screen.
                        musicSelected(filesManager.generateBackgroundMusicPath(audio.id))
                    }

                    override fun onError(error: Error?) {
                        dialog.dismiss()
                        Log.e("?>?>", "onError: $error")
                        Toast.makeText(this@BackgroundMusicActivity, "Could not download (${audio.title})", Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun finish() {
        // Every exit, including the one after musicSelected, cancels pending downloads, releases
        // focus and stops the shared player before closing.
        PRDownloader.cancelAll()
        audioManagerLoseFocus()
        HXMusic.stop()
        super.finish()
    }

    private fun startPlaying() {
        hxMusic?.play(this)
        container_player_play.visibility = View.GONE
        container_player_stop.visibility = View.VISIBLE
        container_player_pause.visibility = View.VISIBLE
        container_player_pause.setImageResource(R.drawable.icons8_pause_100px)
    }

    fun musicSelected(filePath: String) {

        // A missing file leaves the activity open with a toast, and no result is set.
        if (File(filePath).exists()) {
            val intent = Intent()
            intent.putExtra("path", filePath)

            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            Toast.makeText(this, "File Not found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun fetchBackgroundMusic() {
        progress_bar_background_music.visibility = View.VISIBLE
        // The reply is read as a JSON array of tracks; on failure the list keeps what it held and
        // a toast is shown.
        AndroidNetworking.post("${BASE_URL}get_background_music.php")
            .build()
            .getAsString(object : StringRequestListener {
                override fun onResponse(response: String?) {
                    Log.e(">>>", "::$response")
                    progress_bar_background_music.visibility = View.GONE
                    val gson = Gson()
                    val musicList: List<BackgroundMusic> =
                        gson.fromJson(response, BackgroundMusicListType().type)
                    adapter.changeList(musicList.toMutableList())
                }

                override fun onError(error: ANError) {
                    progress_bar_background_music.visibility = View.GONE
                    Toast.makeText(
                        this@BackgroundMusicActivity,
                        "No Internet Connection",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })

    }

    /**
     * Public entry point that only forwards to proceedToSelect.
     */
    fun play(backgroundMusic: BackgroundMusic) {
        proceedToSelect(backgroundMusic)
    }

    private fun proceedToSelect(backgroundMusic: BackgroundMusic) {
        currentMusic=backgroundMusic
        player_container.visibility= View.VISIBLE
        container_player_title.text="Loading..."
        HXMusic.stop()
        // The previous track is stopped just before, and the new builder replaces it, so
        // startPlaying plays this URL.
        hxMusic = HXMusic.music().load(backgroundMusic.url)
        startPlaying()
    }


    /**
     * All three kinds of loss act the same way: they record whether music was playing and pause
     * it. The duck case also pauses instead of lowering the volume.
     */
    var afChangeListener = OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AUDIOFOCUS_GAIN ->
                if (resumeOnAudioRegain) {
                    HXMusic.resume(applicationContext)

                }
            AUDIOFOCUS_LOSS -> {
                resumeOnAudioRegain = HXMusic.isPlaying()
                HXMusic.pause()

            }
            AUDIOFOCUS_LOSS_TRANSIENT -> {
                resumeOnAudioRegain = HXMusic.isPlaying()
                HXMusic.pause()

            }
            AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                resumeOnAudioRegain = HXMusic.isPlaying()
                HXMusic.pause()
            }
        }
    }

    fun audioManagerGainFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder =
                AudioFocusRequest.Builder(AUDIOFOCUS_GAIN)
            val audioAttrs = AudioAttributes.Builder()
            audioAttrs.setUsage(AudioAttributes.USAGE_MEDIA)
            audioAttrs.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            builder.setAudioAttributes(audioAttrs.build())
            // With delayed gain allowed, focus may be granted later, and it then arrives through
            // afChangeListener as AUDIOFOCUS_GAIN.
            builder.setAcceptsDelayedFocusGain(true)
            builder.setOnAudioFocusChangeListener(afChangeListener)
            focusRequest = builder.build()
            audioManager.requestAudioFocus(focusRequest!!)
        } else {
            audioManager.requestAudioFocus(
                afChangeListener, AudioManager.STREAM_MUSIC,
                AUDIOFOCUS_GAIN
            )
        }
    }

    fun audioManagerLoseFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest!!)
        } else {
            // Before API 26 focus is released by listener, so this must be the same
            // afChangeListener instance passed when focus was requested.
            audioManager.abandonAudioFocus(afChangeListener)
        }
    }

    /**
     * The View parameter fits the signature of a layout onClick handler; the method hides the
     * player and stops playback.
     */
    fun closeBackgroundMusic(view: View){
        player_container.visibility=View.GONE
        HXMusic.stop()
    }
}
