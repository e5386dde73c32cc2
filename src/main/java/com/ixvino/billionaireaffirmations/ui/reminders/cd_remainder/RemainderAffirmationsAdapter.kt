/*
 * Shows playlist affirmations as rows in a RecyclerView, binding each row's tags and content text
 * from the backing list. changeList replaces that list wholesale and redraws every row, while
 * isHavingSelectedItems scans the same list for any entry flagged as selected.
 */
package com.ixvino.billionaireaffirmations.ui.reminders.cd_remainder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylistAffirmation

import kotlinx.android.synthetic.main.row_remainder_affirmation.view.*

class RemainderAffirmationsAdapter(val context: Context, var list: List<MyPlaylistAffirmation> = ArrayList()) : RecyclerView.Adapter<RemainderAffirmationsAdapter.MyAffirmationHolder>() {


    // Holds only the inflated row; its views are reached through the synthetic accessors on
    // itemView at bind time.
    inner class MyAffirmationHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAffirmationHolder {
        return MyAffirmationHolder(
            LayoutInflater.from(context).inflate(R.layout.row_remainder_affirmation, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyAffirmationHolder, position: Int) {
        holder.itemView.txt_my_affirmation_tags.text = list[position].tags
        holder.itemView.txt_my_affirmation_content.text = list[position].content
    }

    // Keeps the given reference rather than copying it, so every row is rebound from the caller's
    // list.
    fun changeList(list: List<MyPlaylistAffirmation>) {
        this.list = list
        notifyDataSetChanged()
    }

    // Returns true at the first selected entry; an empty list gives false.
    fun isHavingSelectedItems(): Boolean {
        list.forEach {
            if (it.isSelected) return true
        }
        return false
    }


}
