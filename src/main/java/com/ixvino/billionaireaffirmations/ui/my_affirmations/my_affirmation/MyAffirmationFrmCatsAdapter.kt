/*
 * Shows a fragment's affirmations as rows, each with a checkbox and a popup menu of actions.
 * Selection state lives in each Affirmation's isSelected flag. A checkbox change writes that flag
 * and tells the fragment through validateSelected. Menu choices are handed to
 * MyAffirmationsManager or AddToPlayListManager, both built from the hosting fragment's context or
 * activity. changeList swaps the data and redraws every row.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.my_affirmation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.ixvino.billionaireaffirmations.ui.my_affirmations.MyAffirmationsFragment
import com.ixvino.billionaireaffirmations.ui.my_affirmations.MyAffirmationsManager
import com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist.AddToPlayListManager
import kotlinx.android.synthetic.main.row_my_affirmation.view.*

class MyAffirmationFrmCatsAdapter(
    val context: MyAffirmationsFragment,
    var list: List<Affirmation> = ArrayList()
) : RecyclerView.Adapter<MyAffirmationFrmCatsAdapter.MyAffirmationHolder>() {

    val ADAPTER_VAL: Int = 1

    inner class MyAffirmationHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAffirmationHolder{
        /**
         * Inflating against the parent without attaching gives the row its layout params, while
         * RecyclerView still does the attaching itself.
         */
        return MyAffirmationHolder(LayoutInflater.from(context.requireContext()).inflate(R.layout.row_my_affirmation, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyAffirmationHolder, position: Int) {

        // Detach the listener of a recycled row so restoring the check state does not touch another item
        holder.itemView.affirm_selected.setOnCheckedChangeListener(null)
        holder.itemView.affirm_selected.isChecked = list[position].isSelected
        holder.itemView.txt_my_affirmation_tags.text = list[position].affirmation_category
        holder.itemView.txt_my_affirmation_content.text = list[position].content

        // The listener is attached only after the check state is restored, so binding never writes
        // back into the item or calls the fragment.
        holder.itemView.affirm_selected.setOnCheckedChangeListener { compoundButton, b ->
            list[position].isSelected = b
            context.validateSelected()
        }

        holder.itemView.more_options.setOnClickListener {
            val popup = PopupMenu(context.requireContext(), it)
            popup.menuInflater.inflate(R.menu.popup_menu_my_affirmation, popup.menu)
            // Returning true marks the click as handled for every item id, including ids not
            // matched below.
            popup.setOnMenuItemClickListener {
                when(it.itemId) {
                    R.id.action_add_to_playlist -> addToPlayList(list[position])
                    // Each action builds a new manager from the hosting activity; requireActivity
                    // throws if the fragment is no longer attached.
                    R.id.action_share_affirmation -> MyAffirmationsManager(context.requireActivity()).shareAffirmation(list[position])
                    R.id.action_edit_affirmation -> MyAffirmationsManager(context.requireActivity()).editAffirmation(list[position])
                    R.id.action_delete_affirmation -> MyAffirmationsManager(context.requireActivity()).deleteAffirmation(list[position])
                    R.id.action_edit_recording -> MyAffirmationsManager(context.requireActivity()).editRecording(list[position])
                    R.id.action_delete_recording -> MyAffirmationsManager(context.requireActivity()).deleteRecording(list[position])
                }
                true
            }
            popup.show()
        }
    }

    fun addToPlayList(affirmation: Affirmation) {
        AddToPlayListManager(context.requireContext(), affirmation = affirmation)
    }

    // Keeps the given list reference as is; a full rebind means every checkbox then shows the new
    // items' isSelected values.
    fun changeList(list: List<Affirmation> ) {
        this.list = list
        notifyDataSetChanged()
    }

    // Stops at the first selected item; an empty list returns false.
    fun isHavingSelectedItems() : Boolean {

        for (item in list) {
            if (item.isSelected) return true
        }
        return false
    }

}
