/*
 * Shows Tip title and content pairs in a RecyclerView, and the row titled exactly "Upgrade to
 * Premium." opens UpgradeToPremiumActivity when clicked. The adapter keeps the RecyclerView it is
 * attached to, so addItems can scroll to the newest row. changeList swaps in a whole new list and
 * redraws every row.
 */
package com.ixvino.billionaireaffirmations.ui.tips

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.upgrade.UpgradeToPremiumActivity

class TipAdapter(val context: Context, var list: MutableList<Tip> = mutableListOf()) :
    RecyclerView.Adapter<TipAdapter.TipHolder>() {

    /**
     * Set only in onAttachedToRecyclerView, so calling addItems before the adapter is attached
     * throws because this is still uninitialized.
     */
    private lateinit var mRecyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TipHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.row_tips, parent, false)
        return TipHolder(view)
    }

    override fun getItemCount(): Int {
        return this.list.size
    }

    override fun onBindViewHolder(holder: TipHolder, position: Int) {
        // Exact, case-sensitive match on the title text, so a reworded title loses the upgrade
        // link.
        if (this.list[position].title.equals("Upgrade to Premium.")) {
            holder.itemView.setOnClickListener {
                this.context.startActivity(
                    Intent(this.context, UpgradeToPremiumActivity::class.java)
                )
            }
        } else {
            // A recycled upgrade row keeps no link to the upgrade screen.
            holder.itemView.setOnClickListener(null)
        }

        holder.itemView.findViewById<TextView>(R.id.tip_title).text = this.list[position].title
        holder.itemView.findViewById<TextView>(R.id.tip_content).text = this.list[position].content
    }


    fun changeList(newList: MutableList<Tip>) {
        this.list = newList
        notifyDataSetChanged()
    }

    /**
     * For example, six tips plus two new ones notify inserts at positions 6 and 7, then scroll to
     * position 7. The items are appended to the current list object itself.
     */
    fun addItems(newSubList: MutableList<Tip>) {
        val initialSize = this.list.size
        this.list.addAll(newSubList)
        notifyItemRangeInserted(initialSize, newSubList.size)
        this.mRecyclerView.scrollToPosition(this.list.size - 1)
    }


    class TipHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
