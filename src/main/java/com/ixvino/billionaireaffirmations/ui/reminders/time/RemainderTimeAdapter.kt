/*
 * Lists stored reminder times and lets each row switch its reminder on or off, or delete it.
 * Binding formats next_datetime twice, once as a time of day and once as a readable date. It also
 * wires a switch and a delete button whose work runs on a new thread. Switching on goes through
 * activateAlarm, which moves the stored time to its next future occurrence, schedules a one-time
 * alarm keyed by the reminder id and saves the row. Switching off cancels that alarm and saves the
 * row.
 */
package com.ixvino.billionaireaffirmations.ui.reminders.time

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.reminders.cd_remainder.CD_AlarmHelper

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.row_remainder_time.view.*

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class RemainderTimeAdapter(
    val context: Context, var list: MutableList<RemainderTime> = ArrayList()
) : RecyclerView.Adapter<RemainderTimeAdapter.RemainderTimeHolder>() {


    class RemainderTimeHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Set only once the adapter is attached; addItems scrolls through it, so calling addItems
     * before attachment throws.
     */
    private lateinit var mRecyclerView: RecyclerView


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemainderTimeHolder {
        return RemainderTimeHolder(
            LayoutInflater.from(context).inflate(R.layout.row_remainder_time, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RemainderTimeHolder, position: Int) {

        // next_datetime must be text that DateTime.parse accepts, or binding this row throws.
        holder.itemView.txt_notification_time.text =
            DateTimeFormat.forPattern("h:mm a").print(DateTime.parse(list[position].next_datetime))
        holder.itemView.txt_next_notification_datetime.text =
            "Next at: ${convertDateToReadable(list[position].next_datetime)}"
        holder.itemView.txt_playlist_title.text = list[position].title
        // The listener of the row's earlier item is dropped first, so setting the state does not
        // switch that reminder.
        holder.itemView.txt_status.setOnCheckedChangeListener(null)
        holder.itemView.txt_status.isChecked = list[position].active == "1"
        // The new state is written into the in-memory item first, so the worker thread below reads
        // it.
        holder.itemView.txt_status.setOnCheckedChangeListener { _, isChecked ->
            list[position].active = (if (isChecked) "1" else "0")
            thread {
                // When switched on, the row is saved inside activateAlarm together with its new
                // next time; the off branch saves it here.
                if (list[position].active == "1") {
                    activateAlarm(list[position])
                } else {
                    de_activateAlarm(list[position])
                    BillionaireAffirmationDatabase.getInstance(context)?.remainderTimeDao()
                        ?.updateRemainderTime(list[position])
                }
            }
        }


        holder.itemView.btn_remainder_delete.setOnClickListener {
            thread {
                de_activateAlarm(list[position])
                BillionaireAffirmationDatabase.getInstance(context)?.remainderTimeDao()
                    ?.deleteRemainderTime(list[position])

            }
        }
    }

    /**
     * Puts the id into a bundle as a Long and passes it together with the Int id, the same
     * arguments activateAlarm passes.
     */
    internal fun de_activateAlarm(remainderTime: RemainderTime) {
        val alarmHelper = CD_AlarmHelper(context)
        val bundle = Bundle()
        bundle.putLong("id", remainderTime.id.toLong())
        alarmHelper.deactivateAlarmOneTime(bundle, remainderTime.id)
    }

    /**
     * Writes to the database, so the switch listener calls it from a worker thread.
     */
    internal fun activateAlarm(remainderTime: RemainderTime) {
        // Schedule at the stored time of day on today's date, or tomorrow if it has already passed
        var nextDateTime: DateTime = DateTime.parse(remainderTime.next_datetime)
        val now = DateTime.now()
        // Only the time of day is kept; the date is today's. For example, a stored 07:30 checked
        // at 09:00 has passed, so it moves to the next day's 07:30.
        nextDateTime = nextDateTime.withDate(now.toLocalDate());
        if (nextDateTime.isBeforeNow) {
            nextDateTime = nextDateTime.plusDays(1)
        }

        val alarmHelper = CD_AlarmHelper(context)
        val bundle = Bundle()
        bundle.putLong("id", remainderTime.id.toLong())
        alarmHelper.activateAlarmOneTime(nextDateTime, bundle, remainderTime.id)
        // Stores the rescheduled time as ISO text, which the parsing in binding reads back.
        remainderTime.next_datetime = nextDateTime.toString()
        BillionaireAffirmationDatabase.getInstance(context)?.remainderTimeDao()
            ?.updateRemainderTime(remainderTime);
    }

    /**
     * Uses a fixed pattern that requires milliseconds and a zone offset; text without them fails
     * to parse.
     */
    private fun convertDateToReadable(createdDatetime: String?): String {
        val dateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .parseDateTime(createdDatetime)
        // Uses the 12-hour h with an AM/PM marker.
        return DateTimeFormat.forPattern("EEE dd MMMM, yyyy h:mma").print(dateTime)
    }

    /**
     * Adopts the caller's list itself, so later addItem and addItems calls change that same list.
     */
    fun changeList(newList: MutableList<RemainderTime>) {
        list = newList
        notifyDataSetChanged()
    }

    /**
     * Appends after the old end. For example, with 3 items and 2 new ones, rows 3 and 4 are
     * reported as inserted and the view scrolls to row 4.
     */
    fun addItems(newSubList: List<RemainderTime>) {
        val oldListSize = list.size
        list.addAll(newSubList)
        notifyItemRangeInserted(oldListSize, newSubList.size)
        mRecyclerView.scrollToPosition(list.size - 1)
    }

    /**
     * Unlike addItems, this does not scroll.
     */
    fun addItem(item: RemainderTime) {
        list.add(item)
        notifyItemInserted(list.size - 1)
    }
}
