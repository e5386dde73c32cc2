/*
 * Builds and shows a dialog for adding a one-time reminder the moment the class is constructed,
 * all inside the init block. Playlists are read from the database on a worker thread to fill the
 * spinner. The time field opens a 12-hour picker that sets the shared pickedTime. Save checks that
 * a time and a playlist are chosen, then on a worker thread inserts a RemainderTime row and
 * schedules an alarm keyed by that row's insert id. The context must be an AppCompatActivity,
 * because the picker is shown through its support fragment manager.
 */
package com.ixvino.billionaireaffirmations.ui.reminders.time

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylist
import com.ixvino.billionaireaffirmations.ui.reminders.cd_remainder.CD_AlarmHelper
import com.google.android.material.button.MaterialButton
import com.tiper.MaterialSpinner
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import kotlin.concurrent.thread
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class RemainderTimeDialog(val context: Activity, val remainderType: String) {

    init {
        val instance = BillionaireAffirmationDatabase.getInstance(context)!!
        // Stays null until a time is picked, and the save handler stops early while it is null.
        var pickedTime: DateTime? = null
        val helper = CD_AlarmHelper(context)

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_remainder_time_add, null)
        val _txt_no_playlist = view.findViewById<TextView>(R.id._txt_no_playlist)
        // Stays hidden unless the playlist load finds no rows.
        _txt_no_playlist.visibility = View.GONE
        val dialog = AlertDialog.Builder(context).setView(view).create()
        dialog.show()

        // Replaced by the loaded list on the worker thread.
        var listOfPlaylists: MutableList<MyPlaylist> = ArrayList()
        // Playlists load off the main thread; the spinner and the empty-list hint are set back on
        // the UI thread.
        thread {
            listOfPlaylists = instance.myPlaylistDao().myPlaylistList.toMutableList()

            // Each label reads as the title followed by the counter in parentheses, for example
            // "Focus (3)".
            val list = listOfPlaylists.map {
                "${it.title} (${it.counter})"
            }.toList()
            val spinnerArrayAdapter = ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, list
            )
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            context.runOnUiThread {
                view.findViewById<MaterialSpinner>(R.id.spinner_remainder_time).adapter = spinnerArrayAdapter
                if (list.isEmpty()) {
                    val _txt_no_playlist = view.findViewById<TextView>(R.id._txt_no_playlist)
                    _txt_no_playlist.visibility = View.VISIBLE
                }
            }
        }


        view.findViewById<EditText>(R.id.edt_time).setOnClickListener {
            val tpd = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute, _ ->
                pickedTime = DateTime.now().withHourOfDay(hourOfDay).withMinuteOfHour(minute).withSecondOfMinute(0)
                // A time of day already past today is for tomorrow.
                if (pickedTime!!.isBeforeNow) pickedTime = pickedTime!!.plusDays(1)

                view.findViewById<EditText>(R.id.edt_time).setText(DateTimeFormat.forPattern("h:mm a").print(pickedTime))
            }
            // The false argument turns off 24-hour mode, which matches the "h:mm a" text written
            // back, for example "7:30 AM".
            val timePicker = TimePickerDialog.newInstance(tpd, false)
            timePicker.show((context as AppCompatActivity).supportFragmentManager, "TimePickerDialog");
        }
        view.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {


            if (pickedTime == null) {
                Toast.makeText(context, "No Time Set", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (view.findViewById<MaterialSpinner>(R.id.spinner_remainder_time).selectedItem == null) {
                Toast.makeText(context, "No Playlist Selected", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The spinner position indexes listOfPlaylists directly, because the adapter labels
            // were mapped from it in the same order.
            val playlist = listOfPlaylists[view.findViewById<MaterialSpinner>(R.id.spinner_remainder_time).selection]
            val remainderTime = RemainderTime().apply {
                remainderType = this@RemainderTimeDialog.remainderType
                // Both timestamps hold the ISO-8601 text of the picked time.
                next_datetime = pickedTime?.toString()
                created_datetime = pickedTime?.toString()
                playlist_id = playlist.id.toString()
                title = playlist.title
            }

            thread {
                // The returned row id serves as both the "id" extra in the alarm bundle and the
                // alarm's request code, which ties the alarm to this row.
                val insertId = instance.remainderTimeDao().insertRemainderTime(remainderTime)

                helper.activateAlarmOneTime(pickedTime!!, Bundle().apply {
                    putLong("id", insertId)
                }, insertId.toInt())

                dialog.dismiss()
            }


        }
        view.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener {
            dialog.dismiss()
        }
    }
}
