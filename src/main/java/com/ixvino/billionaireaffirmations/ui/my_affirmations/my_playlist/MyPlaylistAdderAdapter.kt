/*
 * Lists playlists in a RecyclerView, with each row showing the playlist's title and its
 * affirmation count. Tapping a row hands that playlist to the func callback given at construction.
 * The caller replaces the data through changeList, which redraws every row, and can ask whether
 * any playlist has isSelected set.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylist
import kotlinx.android.synthetic.main.row_my_playlist.view.*

class MyPlaylistAdderAdapter(
    val context: Context,
    var list: MutableList<MyPlaylist> = mutableListOf(),
    val func: (MyPlaylist) -> Unit
) : RecyclerView.Adapter<MyPlaylistAdderAdapter.MyPlaylistHolder>() {

    inner class MyPlaylistHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyPlaylistHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_my_playlist, parent, false)
        return MyPlaylistHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: MyPlaylistHolder, position: Int) {
        holder.itemView.apply {
            txt_playlist_content.text = list[position].title
            // A counter of 3 shows as "3 affirmations", and 1 or 0 are built the same way.
            affirm_selected.text = "${list[position].counter} affirmations"
        }

        holder.itemView.setOnClickListener {
            func(list[position])
        }
    }

    fun changeList(list: MutableList<MyPlaylist>) {
        // Keeps the caller's list object itself, so changes the caller makes to it afterwards
        // reach this adapter too.
        this.list = list
        notifyDataSetChanged()
    }

    fun isHavingSelectedItems(): Boolean {
        // Stops at the first selected playlist, and an empty list gives false.
        for (playlist in list)
            if (playlist.isSelected)
                return true

        return false
    }
}
