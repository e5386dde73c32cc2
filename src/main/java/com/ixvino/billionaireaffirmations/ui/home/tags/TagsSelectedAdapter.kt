/*
 * Shows a list of tags, one row each with the tag content as its text and no interaction;
 * changeList swaps the whole list and redraws every row.
 */
package com.ixvino.billionaireaffirmations.ui.home.tags

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.Tag

/**
 * Starts empty unless a list is passed.
 */
class TagsSelectedAdapter(val context: Context, var list: List<Tag> = ArrayList()) : RecyclerView.Adapter<TagsSelectedAdapter.CategoriesHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriesHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_tags_selected, parent, false)
        return CategoriesHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CategoriesHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.txt_name).text = list[position].content
    }


    inner class CategoriesHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Keeps the passed reference, not a copy, so later edits to that list appear only after
     * another notify.
     */
    fun changeList(list: List<Tag>) {
        this.list = list
        notifyDataSetChanged()
    }
}
