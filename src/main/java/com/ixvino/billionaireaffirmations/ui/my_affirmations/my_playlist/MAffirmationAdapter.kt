/*
 * Lists the user's own affirmations as rows with checkboxes, for an activity that builds a
 * playlist from them. The selection lives in each MyAffirmation's isSelected flag, not in the
 * views. Every checkbox change calls back to the activity's validateSelected, and
 * isHavingSelectedItems reports whether anything is checked. changeList swaps in a new list and
 * redraws every row.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.MyAffirmation

class MAffirmationAdapter(
    val context: AddPlaylistAffirmationsActivity,
    var list: List<MyAffirmation> = arrayListOf()
) : RecyclerView.Adapter<MAffirmationAdapter.MyAffirmationHolder>() {

    val ADAPTER_VAL = 2

    inner class MyAffirmationHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAffirmationHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_my_affirmation, parent, false)
        return MyAffirmationHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyAffirmationHolder, position: Int) {
        holder.itemView.apply {
            // Detach the previous row's listener so rebinding does not change another item
            findViewById<CheckBox>(R.id.affirm_selected).setOnCheckedChangeListener(null)
            // The checked state is restored while no listener is attached, so this does not fire
            // validateSelected.
            findViewById<CheckBox>(R.id.affirm_selected).isChecked = list[position].isSelected
            findViewById<TextView>(R.id.txt_my_affirmation_tags).text = list[position].tags
            // The tags line is hidden when the tags string is empty, so empty tags take no space.
            findViewById<TextView>(R.id.txt_my_affirmation_tags).isVisible = list[position].tags.isNotEmpty()
            findViewById<TextView>(R.id.txt_my_affirmation_content).text = list[position].content
            // The position is captured when the row is bound, and the listener writes the flag
            // straight into that list item.
            findViewById<CheckBox>(R.id.affirm_selected).setOnCheckedChangeListener { buttonView, isChecked ->
                list[position].isSelected = isChecked
                this@MAffirmationAdapter.context.validateSelected()
            }
            // The more-options button is hidden on every row of this screen.
            findViewById<ImageView>(R.id.more_options).isVisible = false
        }
    }

    private fun addToPlayList(
        myAffirmation: MyAffirmation
    ) {
        // Building the manager by itself shows the dialog, so no reference needs to be kept.
        AddToPlayListManager(context, myAffirmation = myAffirmation)
    }

    /**
     * Replaces the list reference and refreshes all rows, with no diff.
     */
    fun changeList(list: List<MyAffirmation>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Returns true at the first selected item. An empty list gives false.
     */
    fun isHavingSelectedItems(): Boolean{
        for (i in list){
            if (i.isSelected){
                return true
            }
        }
        return false
    }
}
