/*
 * Shows affirmations as list rows, each with a checkbox that is bound to the item's isSelected
 * flag. Row layouts are inflated once per holder. Each bind fills the category and content texts
 * and hides the more-options icon. Ticking or unticking a box writes the new state into the list
 * item and then calls validateSelected on the hosting AddPlaylistAffirmationsActivity, so the
 * activity can react to the current selection.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.Affirmation

class MAffirmationFrmCatsAdapter (
    val context: AddPlaylistAffirmationsActivity,
    var list: MutableList<Affirmation> = mutableListOf(),
    ): RecyclerView.Adapter<MAffirmationFrmCatsAdapter.MyAffirmationHolder>() {

    val ADAPTER_VAL = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAffirmationHolder {
        return MyAffirmationHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.row_my_affirmation,parent,false)
        )
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: MyAffirmationHolder, position: Int) {

        // Detach the listener of a recycled row so setting the state doesn't update its previous item
        holder.itemView.findViewById<CheckBox>(R.id.affirm_selected).setOnCheckedChangeListener(null)

        // The checked state comes from the model rather than the reused view, so a recycled row
        // shows its new item's selection and not the one it showed before.
        holder.itemView.findViewById<CheckBox>(R.id.affirm_selected).isChecked = list[position].isSelected

        holder.itemView.findViewById<TextView>(R.id.txt_my_affirmation_tags)
            .text = list[position].affirmation_category

        holder.itemView.findViewById<TextView>(R.id.txt_my_affirmation_content)
            .text = list[position].content

        // The lambda captures the position at bind time; changeList rebinds every row through
        // notifyDataSetChanged, so each position is read against the current list.
        holder.itemView.findViewById<CheckBox>(R.id.affirm_selected)
            .setOnCheckedChangeListener { compoundButton, b ->

                list[position].isSelected = b

                context.validateSelected()

            }

        // Rows in this list offer no per-item menu.
        holder.itemView.findViewById<ImageView>(R.id.more_options)
            .visibility = View.GONE

    }

    inner class MyAffirmationHolder(item: View): RecyclerView.ViewHolder(item)


    private fun addToPlayList(affirmation : Affirmation){

        AddToPlayListManager(context, affirmation =  affirmation)

    }

    /**
     * The given list is kept as is, not copied, so later checkbox writes to isSelected change the
     * caller's objects.
     */
    fun changeList(newList: MutableList<Affirmation>){

        list = newList

        notifyDataSetChanged()

    }

    /**
     * Stops at the first selected item; an empty list returns false.
     */
    fun isHavingSelectedItems(): Boolean{

        list.forEach {
            if (it.isSelected){
                return true
            }
        }

        return false
    }
}
