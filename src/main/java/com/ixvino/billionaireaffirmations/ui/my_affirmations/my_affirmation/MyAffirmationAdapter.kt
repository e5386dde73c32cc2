/*
 * Shows the user's saved affirmations as RecyclerView rows, each with a selection checkbox,
 * optional tags, the content text and an overflow menu. Ticking a checkbox writes isSelected
 * straight onto the MyAffirmation in list and then tells the owning fragment through
 * validateSelected, which can check isHavingSelectedItems. The overflow menu sends each action to
 * a new MyAffirmationsManager or AddToPlayListManager for the tapped item. changeList swaps in a
 * new list and redraws every row.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.my_affirmation

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.MyAffirmation
import com.ixvino.billionaireaffirmations.ui.my_affirmations.MyAffirmationsFragment
import com.ixvino.billionaireaffirmations.ui.my_affirmations.MyAffirmationsManager
import com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist.AddToPlayListManager

/**
 * context is the owning fragment, not an Android Context; requireContext and requireActivity are
 * called on it when inflating and when handling menu actions.
 */
class MyAffirmationAdapter(
    val context: MyAffirmationsFragment,
    var list: List<MyAffirmation> = ArrayList()
) :
    RecyclerView.Adapter<MyAffirmationAdapter.MyAffirmationHolder>() {

    val ADAPTER_VAL = 2

    inner class MyAffirmationHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAffirmationHolder {
        return MyAffirmationHolder(
            LayoutInflater.from(context.requireContext())
                .inflate(R.layout.row_my_affirmation, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyAffirmationHolder, position: Int) {
        // Detach the recycled row's listener so setting the state doesn't update its old item
        holder.itemView.findViewById<CheckBox>(R.id.affirm_selected).setOnCheckedChangeListener(null)
        // The row's checkbox, tags and content are filled from the item at this bind's position.
        holder.itemView.findViewById<CheckBox>(R.id.affirm_selected).isChecked =
            list[position].isSelected
        holder.itemView.findViewById<TextView>(R.id.txt_my_affirmation_tags).text =
            list[position].tags
        // An empty tags string hides the tags view, so rows without tags don't leave a blank line.
        holder.itemView.findViewById<TextView>(R.id.txt_my_affirmation_tags).visibility =
            if (list[position].tags.isEmpty()) View.GONE else View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.txt_my_affirmation_content).text =
            list[position].content
        // The handler changes the shared MyAffirmation object, so selection stays with the data
        // when rows are recycled and rebound.
        holder.itemView.findViewById<CheckBox>(R.id.affirm_selected)
            .setOnCheckedChangeListener { _, b ->
                list[position].isSelected = b
                context.validateSelected()
            }
        // A new PopupMenu is inflated on each tap, and its handler reads the item from list at the
        // position captured when this row was bound.
        holder
            .itemView
            .findViewById<ImageView>(R.id.more_options)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val menu = PopupMenu(context.requireContext(), view)
                    menu.menuInflater.inflate(R.menu.popup_menu_my_affirmation, menu.menu)
                    menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem?): Boolean {
                            // A null item or an unknown menu ID matches no branch, and the click
                            // is still reported as handled.
                            when (item?.itemId) {
                                R.id.action_add_to_playlist -> {
                                    addToPlayList(list[position])
                                }
                                R.id.action_edit_recording -> {
                                    // Each action builds a fresh MyAffirmationsManager on the
                                    // fragment's activity and passes it the row's item.
                                    MyAffirmationsManager(context.requireActivity()).editRecording(
                                        list[position]
                                    )
                                }
                                R.id.action_edit_affirmation -> {
                                    MyAffirmationsManager(context.requireActivity()).editAffirmation(
                                        list[position]
                                    )
                                }
                                R.id.action_share_affirmation -> {
                                    MyAffirmationsManager(context.requireActivity()).shareAffirmation(
                                        list[position]
                                    )
                                }
                                R.id.action_delete_recording -> {
                                    MyAffirmationsManager(context.requireActivity()).deleteRecording(
                                        list[position]
                                    )
                                }
                                R.id.action_delete_affirmation -> {
                                    MyAffirmationsManager(context.requireActivity()).deleteAffirmation(
                                        list[position]
                                    )
                                }
                            }
                            // Returning true tells PopupMenu the click was consumed.
                            return true
                        }
                    })
                    menu.show()
                }
            })
    }

    private fun addToPlayList(myAffirmation: MyAffirmation) {
        AddToPlayListManager(context.requireContext(), myAffirmation)
    }

    /**
     * The new list is used as given, and every row is rebound, because notifyDataSetChanged does
     * not compute a diff.
     */
    fun changeList(list: List<MyAffirmation>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Stops at the first selected item; for an empty list or none selected it returns false.
     */
    fun isHavingSelectedItems(): Boolean {
        for (affirmation in list) {
            if (affirmation.isSelected) {
                return true
            }
        }
        return false
    }
}
