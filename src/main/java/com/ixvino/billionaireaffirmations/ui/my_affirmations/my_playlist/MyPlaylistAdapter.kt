/*
 * Lists playlists by title and affirmation count. Tapping a row opens MyPlayListActivity with that
 * playlist serialised to JSON under the "playlist" extra, where it is parsed back. The list can be
 * swapped with changeList, and isHavingSelectedItems reports whether any playlist has its
 * isSelected flag set.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.my_playlist

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylist
import com.ixvino.billionaireaffirmations.ui.my_affirmations.MyAffirmationsFragment
import com.google.gson.Gson

class MyPlaylistAdapter (
    val context: Context,
    var list: MutableList<MyPlaylist> = mutableListOf(),
    val refreshParent: Boolean = true,
    val fragment: MyAffirmationsFragment? = null
    ): RecyclerView.Adapter<MyPlaylistAdapter.MyPlaylistHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyPlaylistHolder {
        return MyPlaylistHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.row_my_playlist,parent,false)
        )
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: MyPlaylistHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.txt_playlist_content)
            .text = list[position].title

        // The stored counter is shown as text, so a counter of 5 reads "5 affirmations"; on this
        // layout the id names a TextView.
        holder.itemView.findViewById<TextView>(R.id.affirm_selected)
            .text = list[position].counter.toString() +" affirmations"


        // The item is read at click time by its bound position and passed as Gson JSON under the
        // "playlist" key that MyPlayListActivity reads.
        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(context, MyPlayListActivity::class.java)
                    .putExtra("playlist", Gson().toJson(list[position]))
            )
        }

    }

    inner class MyPlaylistHolder(item: View): RecyclerView.ViewHolder(item)

    /**
     * Keeps the given list without copying it and redraws every row.
     */
    fun changeList(newList: MutableList<MyPlaylist>){

        list = newList

        notifyDataSetChanged()

    }


    /**
     * Returns true at the first selected playlist, and false when the list is empty.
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
