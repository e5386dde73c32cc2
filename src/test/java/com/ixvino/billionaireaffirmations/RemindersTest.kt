/*
 * Exercises reminders end to end. It covers the reminders tab's add dialog, its on/off switch and
 * delete button, a reminder firing through the alarm receiver, the alarm screen playing its
 * playlist, and the boot path into the alarm service. Data is set up and read through the Room
 * database inside io, off the main thread. Alarms, notifications and started activities and
 * services are observed through Robolectric shadows. Most checks use waitUntil because the app
 * posts database results back to the main looper.
 */
package com.ixvino.billionaireaffirmations

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.cytelix.remainder.CD_AlarmService
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylist
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylistAffirmation
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmationActivity
import com.ixvino.billionaireaffirmations.ui.reminders.cd_remainder.CD_AlarmActivity
import com.ixvino.billionaireaffirmations.ui.reminders.cd_remainder.CD_AlarmHelper
import com.ixvino.billionaireaffirmations.ui.reminders.cd_remainder.CD_AlarmReceiver
import com.ixvino.billionaireaffirmations.ui.reminders.time.RemainderTime
import com.ixvino.billionaireaffirmations.ui.reminders.time.RemainderTimeAdapter
import com.tiper.MaterialSpinner
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemindersTest : AppTest() {

    /**
     * A getter, so each use reads the shadow of the current test's alarm service.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * The !! fails if the DAO hands back no list. Null rows are dropped.
     */
    private fun reminders() = io { db.remainderTimeDao().remainderTimeList!!.filterNotNull() }

    /**
     * Inserts a playlist titled "Morning" and reads it back with single(), which fails unless it
     * is the only playlist, to get its generated id. It then adds one affirmation whose path is a
     * playable recording. The playlist is returned for its id and title.
     */
    private fun playlist(): MyPlaylist = io {
        db.myPlaylistDao().insertMyPlaylist(MyPlaylist().apply { title = "Morning" })
        db.myPlaylistDao().myPlaylistList.single().also { morning ->
            db.myPlaylistAffirmation().insertMyPlaylistAffirmation(MyPlaylistAffirmation().apply {
                playlist_id = morning.id
                content = "I rise rich"
                path = recording("m1.wav")
            })
        }
    }

    @Test
    fun theTabAddsSwitchesAndDeletesRemindersAndNotifications() {
        playlist()
        val home = launchHome().showTab(R.id.navigation_reminders, R.id.rv_morning_remainder)
        val notifications = home.findViewById<RecyclerView>(R.id.notification_rv)
        // The tab starts with one notification and the empty-reminders view showing.
        waitUntil { notifications.adapter!!.itemCount == 1 }
        waitUntil { home.findViewById<View>(R.id.empty_reminders).visibility == View.VISIBLE }

        home.findViewById<View>(R.id.rv_morning_remainder_add).performClick()
        val dialog = latestDialog()
        // Saving before any time is chosen must only toast "No Time Set".
        dialog.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("No Time Set", lastToast())
        dialog.findViewById<View>(R.id.edt_time).performClick()
        waitUntil { home.supportFragmentManager.findFragmentByTag("TimePickerDialog") != null }
        val picker = home.supportFragmentManager.findFragmentByTag("TimePickerDialog") as TimePickerDialog
        // Calls the picker's listener directly with hour 0, minute 5 and second 0, which the field
        // shows as "12:05 AM".
        picker.onTimeSetListener.onTimeSet(picker, 0, 5, 0)
        assertEquals("12:05 AM", dialog.findViewById<EditText>(R.id.edt_time).text.toString())
        dialog.findViewById<View>(R.id.btn_save).performClick()
        // With a time but no playlist chosen, saving fails on the second check.
        assertEquals("No Playlist Selected", lastToast())
        val spinner = dialog.findViewById<MaterialSpinner>(R.id.spinner_remainder_time)
        // The spinner's adapter is filled later with the one playlist, so the test waits before
        // selecting it.
        waitUntil { spinner.adapter?.count == 1 }
        spinner.setSelection(0)
        dialog.findViewById<View>(R.id.btn_save).performClick()
        val list = home.findViewById<RecyclerView>(R.id.rv_morning_remainder)
        waitUntil { list.adapter!!.itemCount == 1 }
        val saved = reminders().single()
        // Hour 0 and a time after now mean the stored time is the next 00:05 still ahead.
        assertEquals(0, DateTime.parse(saved.next_datetime).hourOfDay)
        assertTrue(DateTime.parse(saved.next_datetime).isAfterNow)
        waitUntil { alarms.scheduledAlarms.size == 1 }
        assertTrue(texts(list.rows()[0]).contains("Morning"))

        val adapter = list.adapter as RemainderTimeAdapter
        // Captures the adapter's current list before clicking, then waits until the adapter holds
        // a different list object. This shows the rows were refreshed. It also waits until the
        // stored active flag and the number of scheduled alarms match.
        fun switchTo(active: String, alarmCount: Int) {
            val shown = adapter.list
            list.rows()[0].findViewById<CompoundButton>(R.id.txt_status).performClick()
            waitUntil { adapter.list !== shown && reminders().single().active == active && alarms.scheduledAlarms.size == alarmCount }
        }
        // Switching off stores "0" and leaves no alarm scheduled.
        switchTo("0", 0)
        // Moves the stored time 40 days and 1 hour into the past, so switching back on must roll
        // it forward.
        val earlier = reminders().single().apply { next_datetime = DateTime.now().minusDays(40).minusHours(1).toString() }
        io { db.remainderTimeDao().updateRemainderTime(earlier) }
        // Waits until the row shows the past time, so the switch acts on the updated reminder.
        waitUntil { adapter.list.single().next_datetime == earlier.next_datetime }
        switchTo("1", 1)
        // The alarm triggers at exactly the stored time, which the next line requires to be in the
        // future.
        assertEquals(alarms.scheduledAlarms.single().triggerAtTime, DateTime.parse(reminders().single().next_datetime).millis)
        assertTrue(DateTime.parse(reminders().single().next_datetime).isAfterNow)

        // Deleting must remove the row, cancel its alarm and bring back the empty view.
        list.rows()[0].findViewById<View>(R.id.btn_remainder_delete).performClick()
        waitUntil { reminders().isEmpty() && home.findViewById<View>(R.id.empty_reminders).visibility == View.VISIBLE }
        assertTrue(alarms.scheduledAlarms.isEmpty())

        notifications.rows()[0].findViewById<View>(R.id.btn_close_window).performClick()
        waitUntil { home.findViewById<View>(R.id.empty_notification).visibility == View.VISIBLE }
    }

    @Test
    fun aFiredReminderNotifiesOpensItsScreenAndPlaysThePlaylist() {
        val morning = playlist()
        // Truncated to the whole minute, so the stored text and the alarm time match exactly.
        val at = DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0)
        // The generated row id goes both into the alarm's extras and, cast to Int, into the
        // request code.
        val id = io {
            db.remainderTimeDao().insertRemainderTime(RemainderTime().apply {
                playlist_id = morning.id.toString()
                next_datetime = at.toString()
            })
        }
        CD_AlarmHelper(app).activateAlarmOneTime(at, Bundle().apply { putLong("id", id) }, id.toInt())
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Playlist Reminder", notification.extras.getString("android.title"))
        // Firing moves the stored time exactly one day ahead and leaves one alarm scheduled.
        assertEquals(at.plusDays(1).millis, DateTime.parse(reminders().single().next_datetime).millis)
        assertEquals(1, alarms.scheduledAlarms.size)

        val opened = shadowOf(app).nextStartedActivity
        assertEquals(CD_AlarmActivity::class.java.name, opened.className())
        // The alarm screen is built from the very intent the receiver started.
        val screen = Robolectric.buildActivity(CD_AlarmActivity::class.java, opened).setup().get()
        waitUntil { texts(screen.window.decorView).contains("Morning") }
        // Opening the screen stores a missed-reminder notification mentioning MORNING. Playing now
        // must remove it, as the last assertion checks.
        waitUntil { io { db.notificationsDao().notificationList!!.any { it!!.message.startsWith("You Missed the Remainder to MORNING") } } }

        screen.playPlaylistNow(screen.findViewById(R.id.rv_remainder_affirmation))
        val player = awaitStarted(screen, PlayerAffirmationActivity::class.java)
        assertTrue(player.getStringExtra("list")!!.contains("m1.wav"))
        assertTrue(screen.isFinishing)
        assertTrue(io { db.notificationsDao().notificationList!!.none { it!!.message.startsWith("You Missed") } })
    }

    @Test
    fun theNotificationOpensTheLatestReminderAndAMissingPlaylistPlaysNothing() {
        val morning = playlist()
        // Two reminders for the same playlist, both due now.
        val ids = (1..2).map {
            io { db.remainderTimeDao().insertRemainderTime(RemainderTime().apply { playlist_id = morning.id.toString(); next_datetime = DateTime.now().toString() }) }
        }
        ids.forEach {
            // nextStartedActivity removes the intent it returns, so each wait clears the queue
            // before the next delivery.
            CD_AlarmReceiver().onReceive(app, Intent().putExtra("id", it))
            waitUntil { shadowOf(app).nextStartedActivity != null }
        }
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Only one notification remains, and it opens the second reminder's id.
        assertEquals(ids[1], shadowOf(notification.contentIntent).savedIntent.getLongExtra("id", 0))

        val screen = Robolectric.buildActivity(CD_AlarmActivity::class.java, Intent(app, CD_AlarmActivity::class.java).putExtra("id", 404L)).setup().get()
        // Swaps the default uncaught-exception handler so that a crash on another thread is caught
        // and fails the test. The original handler is restored afterwards.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        var failure: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failure = e }
        screen.playPlaylistNow(screen.findViewById(R.id.rv_remainder_affirmation))
        idleAWhile()
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertNull(failure)
    }

    @Test
    fun aRebootHandsTheAlarmsToTheService() {
        CD_AlarmReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = shadowOf(app).nextStartedService
        assertEquals(CD_AlarmService::class.java.name, started.className())
        // Runs onStartCommand with flags 0 and start id 1 on the service built from the started
        // intent.
        Robolectric.buildService(CD_AlarmService::class.java, started).create().startCommand(0, 1)
        waitUntil { alarms.scheduledAlarms.isNotEmpty() }
        // The single alarm must repeat every 5000 ms.
        assertEquals(5000L, alarms.scheduledAlarms.single().interval)
    }
}
