/*
 * Binds a list of Scrolls to row_scrolls rows showing title, subtitle, duration and play counts,
 * and sends taps to one of two screens. A tap on the row goes through interstitialPlayerHelper,
 * which opens NewScrollsPlayerActivity for that position and prompts for a rating when a result
 * comes back. A tap on the reader container goes through interstitialReaderHelper to
 * ScrollsReaderActivity. Both helpers are built once per adapter from the hosting activity, and
 * changeList swaps the backing list and redraws every row.
 */
package com.ixvino.billionaireaffirmations.ui.scrolls

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.billionaireaffirmations.ui.preferences.RatingsPreferences
import com.ixvino.billionaireaffirmations.ui.scrolls.player.NewScrollsPlayerActivity
import com.ixvino.billionaireaffirmations.ui.scrolls.reader.ScrollsReaderActivity
import com.ixvino.fbads.InterstitialHelper
import com.github.florent37.inlineactivityresult.kotlin.startForResult

/**
 * contextMain must be an AppCompatActivity because startForResult and the helpers are called on
 * it, not on a plain Context.
 */
class ScrollsAdapter(val contextMain: AppCompatActivity,
                     var list: MutableList<Scrolls> = ArrayList()) : RecyclerView.Adapter<ScrollsAdapter.ScrollsHolder>() {

    val TAG = "ScrollsAdapter"
    var paymentPreferences: PaymentPreferences = PaymentPreferences(contextMain)


    /**
     * Overrides postOnClick to launch the player with the row index as the "position" extra.
     */
    var interstitialPlayerHelper: InterstitialHelper =  object : InterstitialHelper(contextMain, contextMain.getString(R.string.ads_interstitial)) {
        override fun postOnClick(position: Int) {
            // Open the player and ask for a rating once it returns
            contextMain.startForResult(Intent(context, NewScrollsPlayerActivity::class.java).putExtra("position", position))
            { result ->
                Log.d(TAG, "onBindViewHolder: RESULTS FROM PLAYER" )

                RatingsPreferences(context).promptCompleteScrollSession()
            }
        }
    }

    /**
     * Opens the reader with a plain startActivity, so it gets no result and no rating prompt.
     */
    var interstitialReaderHelper: InterstitialHelper =  object : InterstitialHelper(contextMain, contextMain.getString(R.string.ads_interstitial)) {
        override fun postOnClick(position: Int) {
            contextMain.startActivity(Intent(contextMain, ScrollsReaderActivity::class.java).putExtra("position", position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScrollsHolder {
        val view = LayoutInflater.from(contextMain).inflate(R.layout.row_scrolls, parent, false)
        return ScrollsHolder(view)
    }

    override fun getItemCount(): Int {
       return list.size
    }

    override fun onBindViewHolder(holder: ScrollsHolder, position: Int) {

        // Views are looked up on every bind because the holder keeps no references to them.
        holder.itemView.findViewById<TextView>(R.id.scroll_title).text = list[position].title
        holder.itemView.findViewById<TextView>(R.id.scroll_sub_title).text = list[position].sub_title

        holder.itemView.findViewById<TextView>(R.id.txt_scrolls_duration).text =  list[position].duration

        // Play counts are shown with fixed suffixes, so a today_plays of 3 shows "3 Play(s)
        // today".
        holder.itemView.findViewById<TextView>(R.id.txt_plays_today).text = "${list[position].today_plays} Play(s) today"
        holder.itemView.findViewById<TextView>(R.id.txt_plays_total).text = "${list[position].total_plays} Play(s)"

        // A clickable child handles its own taps, so taps on this container open the reader
        // instead of the player.
        holder.itemView.findViewById<CoordinatorLayout>(R.id.ctn_scroll_reader).setOnClickListener {
            interstitialReaderHelper.onClick(position)
        }

        holder.itemView.setOnClickListener {
            interstitialPlayerHelper.onClick(position)
        }

    }


    inner class ScrollsHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun changeList(list: MutableList<Scrolls>) {
        /**
         * The caller's list is kept by reference, not copied, and notifyDataSetChanged rebinds
         * every row.
         */
        this.list = list
        notifyDataSetChanged()
    }
}
