/*
 * Shows tags as rows with a checkbox, and the checkbox state is stored in each Tag's isSelected
 * flag rather than in the views. TagsActivity reads adapter.list to collect the checked tags, so
 * checks made here live in that list's Tag objects until the activity reads them.
 */
package com.ixvino.billionaireaffirmations.ui.home.tags

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.Tag

class TagsSelectionAdapter(val context: Context, var list: List<Tag> = ArrayList()) : RecyclerView.Adapter<TagsSelectionAdapter.CategoriesHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriesHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_tags_selection, parent, false)
        return CategoriesHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CategoriesHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.txt_tags_selection).text = list[position].content
        // Drop the listener of a recycled row so setting the state does not change another tag
        holder.itemView.findViewById<CheckBox>(R.id.ck_tags_selection).setOnCheckedChangeListener(null)
        holder.itemView.findViewById<CheckBox>(R.id.ck_tags_selection).isChecked = list[position].isSelected
        // Writes the toggle straight into the bound Tag, using the position captured at this bind.
        holder.itemView.findViewById<CheckBox>(R.id.ck_tags_selection).setOnCheckedChangeListener { compoundButton, b ->
            list[position].isSelected = b
        }
    }


    inner class CategoriesHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Checkboxes are rebuilt from the isSelected flags already set on the given tags.
     */
    fun changeList(list: List<Tag>) {
        this.list = list
        notifyDataSetChanged()
    }
}
