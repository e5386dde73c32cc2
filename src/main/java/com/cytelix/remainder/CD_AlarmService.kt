/*
 * Schedules an inexact repeating wake-up alarm that broadcasts to CD_AlarmReceiver whenever this
 * IntentService handles an intent.
 */
package com.cytelix.remainder

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.ixvino.billionaireaffirmations.ui.reminders.cd_remainder.CD_AlarmReceiver

class CD_AlarmService : IntentService("CD_AlarmService") {

    override fun onHandleIntent(intent: Intent?) {

        val alarmManager: AlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Trigger time 0 is already past, so the first broadcast is due at once, then about every
        // 5000 ms.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            0,
            5000,
            PendingIntent.getBroadcast(
                this,
                0,
                Intent(this, CD_AlarmReceiver::class.java),
                0
            )
        )

    }

}
