/*
 * Lets the user type an affirmation, choose tags, record a voice clip and play it back, then saves
 * the text, clip path and tags as one database row. Tags go to TagsActivity as Gson JSON under the
 * "list" extra, and the returned list replaces the adapter's contents. recordFile and isRecording
 * are shared state. startRecording sets both, stopRecording clears the flag, and showHidePlayer,
 * startPlaying and the save handler read the path. Playback uses the static HXMusic player, and
 * the listener installed in startPlaying switches the four player buttons between idle, playing
 * and paused states.
 */
package com.ixvino.billionaireaffirmations.ui.home.add_affirmation

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.database.MyAffirmation
import com.ixvino.billionaireaffirmations.ui.database.MyAffirmationDao
import com.ixvino.billionaireaffirmations.ui.database.Tag
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import com.ixvino.billionaireaffirmations.ui.home.tags.TagsActivity
import com.ixvino.billionaireaffirmations.ui.home.tags.TagsSelectedAdapter
import com.ixvino.billionaireaffirmations.ui.scrolls.FilesManager
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import com.github.squti.androidwaverecorder.WaveRecorder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.huhx0015.hxaudio.audio.HXMusic
import com.huhx0015.hxaudio.interfaces.HXMusicListener
import com.huhx0015.hxaudio.model.HXMusicItem
import kotlin.concurrent.thread

class CreateAffirmationActivity : AppCompatActivity() {

    /**
     * Set in onCreate; the insert in the save handler runs on a worker thread, not the UI thread.
     */
    private lateinit var db: MyAffirmationDao
    private lateinit var adapter: TagsSelectedAdapter
    /**
     * Path of the latest recording, null until the first one starts; each new recording replaces
     * it with a freshly generated path.
     */
    private var recordFile: String? = null
    /**
     * True only between startRecording and stopRecording; it decides what the record button does
     * and whether saving or destroying must stop the recorder first.
     */
    private var isRecording = false
    /**
     * Assigned only in startRecording, so stopRecording must not run before a recording has
     * started, or the lateinit access throws.
     */
    private lateinit var waveRecorder: WaveRecorder
    private lateinit var affrimationPrefs: AffirmationPreferences
    private lateinit var fileManager: FilesManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_affirmation)

        supportActionBar?.title = "Create Affirmation"
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The !! throws at once if getInstance returns null, so the screen never runs without a
        // DAO.
        db = BillionaireAffirmationDatabase.getInstance(this)!!.myAffirmationsDao()
        affrimationPrefs = AffirmationPreferences(this)
        fileManager = FilesManager(this)

        adapter = TagsSelectedAdapter(this)
        val listView = findViewById<RecyclerView>(R.id.rv_tags_selected)
        listView.adapter = adapter

        val btnAdd = findViewById<ImageButton>(R.id.btn_add_selected_tag)
        btnAdd.setOnClickListener {
            // The current selection is sent as JSON so TagsActivity starts from it, and the reply
            // is read back under the same "list" key.
            val intent = Intent(this, TagsActivity::class.java)
                .putExtra("list", Gson().toJson(adapter.list))
            startForResult(intent) {
                val gson = Gson()
                // The TypeToken keeps the generic list type, which Gson cannot learn from a Class
                // object because of type erasure.
                val type = object : TypeToken<List<Tag?>?>() {}.type
                val list = gson.fromJson<MutableList<Tag>>(it.data?.extras?.getString("list"), type)
                adapter.changeList(list)
            }
        }

        val fab = findViewById<ExtendedFloatingActionButton>(R.id.btn_save_my_affirmation)
        fab.setOnClickListener {
            val affirmationText = findViewById<EditText>(R.id.txt_affirmation)
            val content = affirmationText.text.toString()
            if (content.isEmpty()) {
                Toast.makeText(this, "No Affirmation Text typed", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A recording still running is finished first, so the saved file is complete; the
            // button is disabled so a second tap does not save the affirmation again.
            if (isRecording) stopRecording()
            fab.isEnabled = false
            // The write runs off the UI thread, and the confirmation dialog is posted back to it
            // through runOnUiThread.
            thread {
                val obj = MyAffirmation()
                obj.content = content
                // When nothing was recorded, the row gets an empty path instead of null.
                obj.path = recordFile ?: ""
                // Tags are stored as "#tag1 #tag2 ..."
                var tags = ""
                if (adapter.list.isNotEmpty()) {
                    for (tag in adapter.list) {
                        tags += "#${tag.content} "
                    }
                }
                obj.tags = tags
                db.insertMyAffirmation(obj)
                runOnUiThread {
                    // The dialog cannot be cancelled, so the only way out is Okay, which finishes
                    // the screen; the save button stays disabled until then.
                    AlertDialog.Builder(this)
                        .setTitle("Affirmation Saved")
                        .setPositiveButton("Okay") { _, _ ->
                            finish()
                        }
                        .setCancelable(false)
                        .create().show()
                }
            }
        }

        val btnRec = findViewById<ExtendedFloatingActionButton>(R.id.action_button)
        btnRec.setOnClickListener {
            // One button both starts and stops recording, and the isRecording flag picks the
            // action.
            if (!isRecording) startRecording()
            else stopRecording()
        }

        val btnPlay = findViewById<ImageView>(R.id.btn_recording_play)
        btnPlay.setOnClickListener {
            startPlaying()
        }

        val btnPause = findViewById<ImageView>(R.id.btn_recording_pause)
        btnPause.setOnClickListener {
            pausePlaying()
        }

        val btnResume = findViewById<ImageView>(R.id.btn_recording_resume)
        btnResume.setOnClickListener {
            resumePlaying()
        }

        val btnStop = findViewById<ImageView>(R.id.btn_recording_stop)
        btnStop.setOnClickListener {
            stopPlaying()
        }

        showHidePlayer()
    }

    /**
     * With no recording, the whole player is hidden; otherwise it is shown in its idle state, with
     * only the play button visible.
     */
    fun showHidePlayer() {
        val player = findViewById<LinearLayout>(R.id.recording_container)
        player.visibility =
            if (recordFile.isNullOrEmpty()) {
                View.GONE
            }
            else {
                findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_recording_play).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
                View.VISIBLE
            }
    }

    fun startRecording() {
        // Every new recording writes to a new path and overwrites recordFile, so the player and
        // the save step only know the most recent clip.
        recordFile = FilesManager(this).generateAffirmationFilePath()
        waveRecorder = WaveRecorder(recordFile!!)
        waveRecorder.startRecording()
        isRecording = true
        // Any playback is stopped and the player is hidden while recording, so the file being
        // written cannot be played at the same time.
        HXMusic.stop()
        findViewById<LinearLayout>(R.id.recording_container).visibility = View.GONE
        findViewById<ExtendedFloatingActionButton>(R.id.action_button).text = "Stop"
    }

    fun stopRecording() {
        // Callers reach this only while isRecording is true, which guarantees that waveRecorder
        // was assigned.
        waveRecorder.stopRecording()
        isRecording = false
        findViewById<ExtendedFloatingActionButton>(R.id.action_button).text = "Record"
        // The player is shown again, in its idle state, now that recordFile points to a finished
        // clip.
        showHidePlayer()
    }

    fun startPlaying() {
        // This guard covers the case where the play button is tapped before any recording exists.
        if (recordFile.isNullOrEmpty()) {
            Toast.makeText(this, "Nothing to Play", Toast.LENGTH_SHORT).show()
            return
        }
        // The listener is set again on every play; its callbacks switch the buttons back to idle
        // when playback completes or stops, and to paused state on pause.
        HXMusic.setListener(object : HXMusicListener {
            override fun onMusicCompletion(music: HXMusicItem) {
                findViewById<ImageView>(R.id.btn_recording_play).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
            }

            override fun onMusicPrepared(music: HXMusicItem) {

            }

            override fun onMusicPause(music: HXMusicItem) {
                findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_recording_play).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.VISIBLE
            }

            override fun onMusicStop(music: HXMusicItem) {
                findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_recording_play).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.GONE
            }

            override fun onMusicBufferingUpdate(music: HXMusicItem, percent: Int) {

            }
        })
        // The playing layout is shown right after play is called, without waiting for
        // onMusicPrepared, which does nothing here.
        HXMusic.music().load(recordFile).play(this)
        validatePlayingUi()
    }

    /**
     * Playing state: pause and stop are shown, while play and resume are hidden.
     */
    private fun validatePlayingUi() {
        findViewById<ImageView>(R.id.btn_recording_stop).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_recording_play).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_recording_resume).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_recording_pause).visibility = View.VISIBLE
    }

    fun stopPlaying() {
        HXMusic.stop()
    }

    fun pausePlaying() {
        HXMusic.pause()
    }

    fun resumePlaying() {
        // Resuming shows the playing layout again, replacing the paused layout that onMusicPause
        // set.
        HXMusic.resume(this)
        validatePlayingUi()
    }

    /**
     * Leaving the screen finishes a running recording and stops this screen's playback.
     */
    override fun onDestroy() {
        if (isRecording) stopRecording()
        // The listener holds references to this activity's views, so it is detached from the
        // static player before playback is stopped.
        HXMusic.removeListener()
        HXMusic.stop()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow, enabled in onCreate, acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
