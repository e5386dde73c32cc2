/*
 * Binds a list of background tracks to rows that show each title and, for users without access, a
 * Free or Premium label. Tapping a row hands the track to the func callback. The play icon calls
 * play on the hosting BackgroundMusicActivity, but only when the adapter's context is that
 * activity. changeList swaps the list and redraws every row.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.player.background_music

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences

class BackgroundMusicAdapter(
    val context: Context, var list: MutableList<BackgroundMusic> = ArrayList(),
    val paymentPreferences: PaymentPreferences,
    val func: (item: BackgroundMusic) -> Unit
) : RecyclerView.Adapter<BackgroundMusicAdapter.CategoriesHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriesHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_background_music, parent, false)
        return CategoriesHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Without access, the label reads "(Free)" only when is_premium is exactly "0"; any other
     * value, including the empty default, shows "(Premium)".
     */
    override fun onBindViewHolder(holder: CategoriesHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.txt_background_name).text = list[position].title
        holder.itemView.findViewById<TextView>(R.id.txt_background_is_premium).visibility =
            if (paymentPreferences.hasAccess())
                View.GONE
            else {
                holder.itemView.findViewById<TextView>(R.id.txt_background_is_premium).text =
                    "(${if (list[position].is_premium == "0") "Free" else "Premium"})"
                View.VISIBLE
            }

        holder.itemView.findViewById<ImageView>(R.id.play_button).setOnClickListener {
            if (context is BackgroundMusicActivity) context.play(list[position])
        }

        holder.itemView.setOnClickListener {
            func.invoke(list[position])
        }
    }

    /**
     * Keeps a reference to the passed list itself rather than a copy, and notifyDataSetChanged
     * rebinds all rows.
     */
    fun changeList(list: MutableList<BackgroundMusic>) {
        this.list = list
        notifyDataSetChanged()
    }

    inner class CategoriesHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
