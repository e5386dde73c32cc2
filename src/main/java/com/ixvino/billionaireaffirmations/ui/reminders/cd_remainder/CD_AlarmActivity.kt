/*
 * Shows the playlist behind a reminder that has just fired, plays a stock alarm speech, and logs a
 * missed-reminder notification in the database. onCreate starts a worker thread that reads the
 * reminder from the "id" extra, then its playlist. It puts the title on screen, inserts the
 * notification row and keeps its id, then loads the playlist's affirmations into the adapter.
 * playPlaylistNow deletes that row, hands the playlist to PlayerAffirmationManager and closes the
 * screen.
 */
package com.ixvino.billionaireaffirmations.ui.reminders.cd_remainder

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylist
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylistAffirmation
import com.ixvino.billionaireaffirmations.ui.preferences.DefaultPreferences
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmationManager
import com.ixvino.billionaireaffirmations.ui.reminders.Notification
import com.huhx0015.hxaudio.audio.HXMusic
import kotlinx.android.synthetic.main.activity_cd_alarm.*
import kotlin.concurrent.thread
import org.joda.time.DateTime

class CD_AlarmActivity : AppCompatActivity() {

    private lateinit var db: BillionaireAffirmationDatabase
    private lateinit var playlist: MyPlaylist
    private lateinit var list: List<MyPlaylistAffirmation>
    private lateinit var adapter: RemainderAffirmationsAdapter

    /**
     * Holds 0 until the worker thread's insert returns the new row id.
     */
    var notification_id: Long = 0

    private lateinit var defaultPreferences: DefaultPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cd_alarm)
        db = BillionaireAffirmationDatabase.getInstance(this)!!
        adapter = RemainderAffirmationsAdapter(this)
        rv_remainder_affirmation.adapter = adapter
        defaultPreferences = DefaultPreferences(this)
        thread {
            // Bundle.getLong gives 0 when the key is absent, but a missing extras bundle makes the
            // !! throw on the worker thread.
            val id = (this@CD_AlarmActivity.intent.extras?.getLong("id")!!)
            // If the reminder or its playlist is not found, the thread stops here, so playlist
            // stays uninitialized and no notification is recorded.
            val remainderTime = db.remainderTimeDao().getRemainder(id) ?: return@thread
            val myPlaylist = db.myPlaylistDao().getMyPlaylist(remainderTime.playlist_id) ?: return@thread
            playlist = myPlaylist
            // The title can be shown before the affirmation list has finished loading.
            runOnUiThread { displayPlayList() }
            val notification = Notification()
            // The playlist title is upper-cased inside the stored message.
            notification.message = "You Missed the Remainder to ${playlist.title.toUpperCase()} Playlist "
            var now = DateTime.now()
            notification.created_datetime = now.toString()
            this@CD_AlarmActivity.notification_id = db.notificationsDao().insertNotification(notification)
            list = db.myPlaylistAffirmation().getMyPlaylistAffirmationListFiltered(remainderTime.playlist_id.toLong())
            runOnUiThread {
                adapter.changeList(list.toMutableList())
            }
        }
        // The speech starts on the main thread straight away and does not wait for the loader.
        var helper = HXMusic.music()
        helper.load(R.raw.default_alarm_speech).play(this)

    }

    fun displayPlayList() {
        txtPlaylistName.text = playlist.title
    }

    fun playPlaylistNow(view: View) {
        // Nothing to play until the loader has found the reminder's playlist.
        if (!::playlist.isInitialized) return
        thread {
            // The row inserted in onCreate is removed, since the user is now playing the reminder.
            db.notificationsDao().deleteNotificationById(notification_id)
            val playerAffirmationManager = PlayerAffirmationManager(this)
            // The player list is built off the main thread. verify and finish then run on the UI
            // thread in that order.
            val listPlayer = playerAffirmationManager.getPlayerAffirmationFromPlayList(db, listOf(this.playlist))
            runOnUiThread{
                playerAffirmationManager.verify(arrayOf(), listPlayer)
                finish()
            }
        }
    }
}
