/*
 * Shows notifications as RecyclerView rows, each with its message, a readable creation time and a
 * close button. onCreateViewHolder inflates a row, and onBindViewHolder passes list[position] to
 * the holder, which fills the texts and makes the close button delete that notification from the
 * database on a background thread. The adapter never removes a row by itself; the whole list is
 * swapped through changeList, which redraws every row.
 */
package com.ixvino.billionaireaffirmations.ui.reminders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import kotlin.concurrent.thread
import org.joda.time.format.DateTimeFormat

class NotificationAdapter(val context: Context, var list: MutableList<Notification> = ArrayList()): RecyclerView.Adapter<NotificationAdapter.NotificationHolder>() {

    inner class NotificationHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindViews(notification: Notification) {
            itemView.findViewById<TextView>(R.id.notification_text).text = notification.message
            itemView.findViewById<TextView>(R.id.notification_created_datetime).text = convertDateToReadable(notification.created_datetime)
            itemView.findViewById<ImageView>(R.id.btn_close_window).setOnClickListener {
                thread {
                    // The notification bound to this row is deleted, whatever the row's place is
                    // by the time the thread runs.
                    BillionaireAffirmationDatabase.getInstance(context)!!.notificationsDao()
                        .deleteNotification(notification)
                }
            }
        }
    }

    /**
     * Parses a timestamp with milliseconds and a zone offset and prints it in the device's default
     * zone and locale. For example, "2021-03-05T14:07:00.000+0000" on a UTC, English device gives
     * "Fri 05 March, 2021 2:07PM". A string in any other shape makes parseDateTime throw.
     */
    private fun convertDateToReadable(createdDatetime: String): String {
        val dateFormatterCreated = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        val parseDateTime = dateFormatterCreated.parseDateTime(createdDatetime)

        val dateFormatterReadable = DateTimeFormat.forPattern("EEE dd MMMM, yyyy h:mma")

        return dateFormatterReadable.print(parseDateTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because the RecyclerView attaches each row itself.
        return NotificationHolder(inflater.inflate(R.layout.single_notification_layout, parent, false))

    }

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        holder.bindViews(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Keeps the caller's list rather than a copy and redraws all rows, since no finer change is
     * reported.
     */
    fun changeList(list: MutableList<Notification>) {
        this.list = list
        notifyDataSetChanged()
    }

}
