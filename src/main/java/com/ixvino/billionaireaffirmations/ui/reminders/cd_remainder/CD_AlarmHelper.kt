/*
 * Schedules and cancels broadcasts to CD_AlarmReceiver through AlarmManager. Each alarm is a
 * broadcast PendingIntent whose request code is the given id and whose intent carries the caller's
 * extras. PendingIntent matching ignores extras, so the request code and receiver class decide
 * which alarm a cancel or a new schedule replaces.
 */
package com.ixvino.billionaireaffirmations.ui.reminders.cd_remainder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.ixvino.billionaireaffirmations.SplashActivity
import org.joda.time.DateTime

class CD_AlarmHelper(val context: Context)
{
    private var alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun deactivateAlarmOneTime(extras: Bundle, id: Int = 0) {
        val myIntent = Intent(context, CD_AlarmReceiver::class.java).putExtras(extras)
        val pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0)
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Uses setAlarmClock from API 21 and setExact on API 19–20. Older versions fall back to set,
     * which is exact there. The alarm-clock info's show intent opens SplashActivity. A null extras
     * bundle throws at the !!.
     */
    fun activateAlarmOneTime(dateTime: DateTime, extras: Bundle?, id: Int = 0) {
        val millis = dateTime.millis
        val myIntent = Intent(context, CD_AlarmReceiver::class.java).putExtras(extras!!)
        val alarmPendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            val info = AlarmManager.AlarmClockInfo(millis,
                    PendingIntent.getActivity(context, 0, Intent(context, SplashActivity::class.java), 0))
            alarmManager.setAlarmClock(info, alarmPendingIntent)
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, alarmPendingIntent)
        }
        else
        {
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, alarmPendingIntent)
        }
    }

    fun activateAlarmRepeating(dateTime: DateTime, extras: Bundle, id: Int = 0)
    {
        val millis = dateTime.millis
        val myIntent = Intent(context, CD_AlarmReceiver::class.java).putExtras(extras)
        val alarmPendingIntent = PendingIntent.getBroadcast(context, id, myIntent, 0)
        // The first broadcast comes at millis, then again every 1000*60 = 60,000 ms, one minute,
        // until it is cancelled.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, millis, (1000*60).toLong(), alarmPendingIntent)
    }
}
