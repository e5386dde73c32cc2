/*
 * Shows Backup records in a RecyclerView, one row_backup row per entry, with the entry's file name
 * in each row. Pressing a row's restore button passes that row's record to the func callback.
 * changeList replaces the whole list and redraws every row. addItem and addItems append to the
 * current list and notify only the inserted positions. addItems also scrolls to the last row, so
 * it needs the adapter to be attached first.
 */
package com.ixvino.billionaireaffirmations.ui.backup_and_restore

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.R

class BackupAdapter(
    val context: Context,
    var list : MutableList<Backup> = mutableListOf(),
    val func: (Backup) -> Unit
)
    : RecyclerView.Adapter<BackupAdapter.BackupHolder>() {

    /**
     * Set in onAttachedToRecyclerView; calling addItems before the adapter is attached throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRecyclerView: RecyclerView


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackupHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_backup, parent, false)
        return BackupHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: BackupHolder, position: Int) {
        holder.bind(list[position])
    }

    fun changeList(newList: MutableList<Backup>) {
        // The caller's list object itself is kept, so later addItem calls also change that list.
        list = newList
        notifyDataSetChanged()
    }

    fun addItems(newSubList: MutableList<Backup>) {
        // For example, with 3 rows and 2 new items, startPos is 3, positions 3 and 4 are notified,
        // and the view scrolls to position 4.
        val startPos = list.size
        list.addAll(newSubList)
        notifyItemRangeInserted(startPos, newSubList.size)
        mRecyclerView.scrollToPosition(list.size - 1)
    }

    fun addItem(item: Backup) {
        list.add(item)
        notifyItemInserted(list.size - 1)
    }

    inner class BackupHolder(v: View) : RecyclerView.ViewHolder(v){
        fun bind(backup: Backup) {
            itemView.findViewById<TextView>(R.id.backup_name).text = backup.file_name
            // The listener is set again on every bind, so a recycled holder passes its current
            // record rather than an old one.
            itemView.findViewById<Button>(R.id.backup_restore_btn).setOnClickListener {
                func(backup)
            }
        }
    }
}
