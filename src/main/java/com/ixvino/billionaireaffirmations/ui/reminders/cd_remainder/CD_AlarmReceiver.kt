/*
 * Receives both boot-completed broadcasts and reminder alarms. On boot it only starts
 * CD_AlarmService. For an alarm, a worker thread loads the reminder and its playlist by the "id"
 * extra. It moves next_datetime forward one day, re-arms a one-time alarm with the same extras and
 * the reminder's id as request code, and saves the reminder. It then posts a notification that
 * opens CD_AlarmActivity and also tries to launch that activity directly.
 */
package com.ixvino.billionaireaffirmations.ui.reminders.cd_remainder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AndroidRuntimeException
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.cytelix.remainder.CD_AlarmService
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.SplashActivity
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import kotlin.concurrent.thread
import org.joda.time.DateTime

class CD_AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {

        // A null intent throws at the !!. Only the boot action takes this branch, and every other
        // action is treated as an alarm.
        if (intent!!.action != null && intent.action == "android.intent.action.BOOT_COMPLETED")
        {
            context.startService(Intent(context, CD_AlarmService::class.java))
        }
        else {

            // id is null only when the intent has no extras. A bundle without the key yields 0,
            // which goes on to the lookup.
            val id = intent.extras?.getLong("id")
            id?.let {
                thread {

                    val db = BillionaireAffirmationDatabase.getInstance(context)!!
                    val remainderTime = db.remainderTimeDao().getRemainder(id) ?: return@thread
                    val playlist = db.myPlaylistDao().getMyPlaylist(remainderTime.playlist_id) ?: return@thread
                    // Reschedule the same reminder for the next day
                    var dateTimeEnd = DateTime.parse(remainderTime.next_datetime).plusDays(1)
                    // The day is added to the stored time, not to now, so the reminder keeps its
                    // time of day even when the broadcast arrives late.
                    remainderTime.next_datetime = dateTimeEnd.toString()
                    val helper = CD_AlarmHelper(context)
                    // The new alarm is armed before the updated time is written to the database.
                    helper.activateAlarmOneTime(dateTimeEnd, intent.extras, remainderTime.id)
                    BillionaireAffirmationDatabase.getInstance(context)!!.remainderTimeDao().updateRemainderTime(remainderTime)

                    val activityInt = Intent(context, CD_AlarmActivity::class.java).putExtras(intent.extras!!)
                    // The notification is posted before the activity is started.
                    // createNotification also sets task flags on activityInt.
                    createNotification(context, "Playlist Reminder", "You need to play : ${playlist.title} Playlist that has ${playlist.counter} Affirmations", activityInt)

                    try {
                        // Starting an activity from a receiver context without
                        // FLAG_ACTIVITY_NEW_TASK throws AndroidRuntimeException, so the catch
                        // retries with that flag.
                        context.startActivity(activityInt)
                    }
                    catch (ex: AndroidRuntimeException)
                    {
                        activityInt.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(activityInt)
                    }

                }
            }
        }
    }

    private fun createNotification(context: Context, title: String?, message: String?, intent: Intent? = null) {
        // A null title becomes "Title" and a null message becomes "Message".
        var title_ = "Title"
        val message_ = message ?: "Message"
        if (title != null)
            title_ = title

        val builder = NotificationCompat.Builder(context, "Default Notifications")
                .setSmallIcon(R.drawable.ic_stat_alarm_i)
                .setContentTitle(title_)
                .setContentText(message_)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
        // The big-text style lets the expanded notification show the whole message instead of one
        // truncated line.
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(message_))



        val appIntent = intent ?: Intent(context, SplashActivity::class.java)
        // This sets flags on the caller's intent too. activityInt already carries them when
        // onReceive starts it. The extras of the latest reminder replace those of an earlier one.
        appIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val contentIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(contentIntent)




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // On API 26 and later, notifications need a channel. The channel id must match the one
            // given to the builder, and it is created on every call.
            val channel = NotificationChannel("Default Notifications", "Default", importance).apply {
                description = "This receives main notifications"
            }
            val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        with(NotificationManagerCompat.from(context)) {
            // The fixed id 1231 means each new reminder notification replaces any earlier one
            // still shown.
            notify(1231, builder.build())
        }
    }

}
