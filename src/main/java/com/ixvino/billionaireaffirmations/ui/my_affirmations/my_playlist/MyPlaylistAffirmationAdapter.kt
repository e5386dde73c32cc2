/*
 * Shows the affirmations of a playlist in a RecyclerView, with each row holding a checkbox, tags,
 * content text and a more-options popup. Ticking a checkbox writes isSelected back into the list
 * item and then calls validateSelected on the owning MyPlayListActivity, which can then query
 * isHavingSelectedItems. Each popup choice is handed to a MyAffirmationsManager created on the
 * spot with the activity as its context. changeList swaps in a new list and redraws every row.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylistAffirmation
import com.ixvino.billionaireaffirmations.ui.my_affirmations.MyAffirmationsManager
import kotlinx.android.synthetic.main.row_my_affirmation.view.*

class MyPlaylistAffirmationAdapter(
    val context: MyPlayListActivity,
    var list: MutableList<MyPlaylistAffirmation> = mutableListOf()
) : RecyclerView.Adapter<MyPlaylistAffirmationAdapter.MyAffirmationHolder>() {

    inner class MyAffirmationHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAffirmationHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_my_affirmation, parent, false)
        return MyAffirmationHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: MyAffirmationHolder, position: Int) {
        holder.itemView.apply {
            // Detach the listener of a recycled row so setting the state doesn't touch its previous item
            affirm_selected.setOnCheckedChangeListener(null)
            // The checked state comes from the item, so a recycled row shows this item's selection
            // rather than the one it last held.
            affirm_selected.isChecked = list[position].isSelected
            txt_my_affirmation_tags.text = list[position].tags
            txt_my_affirmation_content.text = list[position].content

            // Attached only after the state is set, so binding itself never triggers
            // validateSelected and only a user toggle does.
            affirm_selected.setOnCheckedChangeListener { _, isChecked ->
                list[position].isSelected = isChecked
                // Runs after the item is updated, so the activity sees the new selection when it
                // checks.
                this@MyPlaylistAffirmationAdapter.context.validateSelected()
            }

            more_options.setOnClickListener { view ->
                val popup = PopupMenu(this@MyPlaylistAffirmationAdapter.context, view)
                popup.menuInflater.inflate(R.menu.popup_menu_my_play_list_affirmation, popup.menu)

                // Returns true for every item, marking the click handled even for an id that no
                // branch matches.
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        // Each action builds a fresh manager and passes the item at the position
                        // captured when the row was bound.
                        R.id.action_delete_affirmation -> MyAffirmationsManager(this@MyPlaylistAffirmationAdapter.context).deleteAffirmation(
                            list[position]
                        )

                        R.id.action_delete_recording -> MyAffirmationsManager(this@MyPlaylistAffirmationAdapter.context).deleteRecording(
                            list[position]
                        )

                        R.id.action_edit_affirmation -> MyAffirmationsManager(this@MyPlaylistAffirmationAdapter.context).editAffirmation(
                            list[position]
                        )

                        R.id.action_edit_recording -> MyAffirmationsManager(this@MyPlaylistAffirmationAdapter.context).editRecording(
                            list[position]
                        )

                        R.id.action_remove_from_playlist -> MyAffirmationsManager(this@MyPlaylistAffirmationAdapter.context).deleteAffirmation(
                            list[position]
                        )

                        R.id.action_share_affirmation -> MyAffirmationsManager(this@MyPlaylistAffirmationAdapter.context).shareAffirmation(
                            list[position]
                        )
                    }

                    true
                }
                popup.show()
            }
        }
    }

    // The new list replaces the old reference outright, and notifyDataSetChanged rebinds all rows,
    // re-reading each isSelected.
    fun changeList(list: MutableList<MyPlaylistAffirmation>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun isHavingSelectedItems(): Boolean {
        // Returns on the first selected affirmation, and gives false for an empty list.
        for (playlist in list)
            if (playlist.isSelected)
                return true

        return false
    }
}
