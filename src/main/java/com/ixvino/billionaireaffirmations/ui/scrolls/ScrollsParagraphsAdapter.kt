/*
 * Shows each ScrollsParagraphs entry's content as one row_scrolls_holder row. The text is trimmed
 * and always ends in a period. The list is read again on every bind, and the adapter has no method
 * that notifies the RecyclerView when the list changes.
 */
package com.ixvino.billionaireaffirmations.ui.scrolls

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R

class ScrollsParagraphsAdapter(val context: Context,
                               var list: MutableList<ScrollsParagraphs> = ArrayList()) : RecyclerView.Adapter<ScrollsParagraphsAdapter.ScrollsParagraphsHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScrollsParagraphsHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_scrolls_holder, parent, false)
        return ScrollsParagraphsHolder(view)
    }

    /**
     * For example, "  Be bold " becomes "Be bold." and "Done." stays as it is. Empty or blank
     * content shows a lone ".".
     */
    override fun onBindViewHolder(holder: ScrollsParagraphsHolder, position: Int) {
        // Trimmed paragraph, always ending with a full stop
        holder.itemView.findViewById<TextView>(R.id.paragraph_content).text = if (list[position].content.trim().endsWith(".")) list[position].content.trim() else "${list[position].content.trim()}."

    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * This holder is nested, not inner, because it uses nothing from the adapter.
     */
    class ScrollsParagraphsHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
