/*
 * Binds Affirmation rows with a selection checkbox and play, record and share actions. The adapter
 * reads and changes the same list it was given, so changes to selection and items are visible to
 * whoever holds that list. After each selection change, refreshActivity tells the hosting activity
 * which list changed, if that activity implements AffirmationsListener. Play asks
 * PlayerAffirmationManager for the tapped item's recordings first. Record passes the whole list as
 * JSON to AffirmationRecorderActivity.
 */
package com.ixvino.billionaireaffirmations.ui.home.affirmation

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.TestDialogPlayer
import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.ixvino.billionaireaffirmations.ui.home.categories.AffirmationsListener
import com.ixvino.billionaireaffirmations.ui.my_affirmations.MyAffirmationsManager
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmationManager
import com.ixvino.billionaireaffirmations.ui.my_affirmations.record.AffirmationRecorderActivity
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson

class AffirmationAdapter(
    val context: AppCompatActivity,
    val isFavorite: Boolean,
    var list: MutableList<Affirmation>
) : RecyclerView.Adapter<AffirmationAdapter.AffirmationHolder>() {
    private val TAG = "AffirmationAdapter"

    /**
     * Stays null when the activity does not implement AffirmationsListener, and each callback goes
     * through ?. so nothing is sent then.
     */
    var affirmationsListener: AffirmationsListener? = null


    init {
        // The hosting activity is notified of selection changes when it listens for them
        if (context is AffirmationsListener) {
            affirmationsListener = context
        }
    }

    /**
     * Recomputed on every read, so it gives the flagged items in list order; with no selection it
     * is an empty list.
     */
    val selectedAffirmations: List<Affirmation> get() {
        return list.filter {
            it.isSelected
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AffirmationHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.row_affirmation, parent, false)
        return AffirmationHolder(view)
    }

    override fun onBindViewHolder(holder: AffirmationHolder, position: Int) {
        holder.bind(list[position])
    }

    inner class AffirmationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(affirmation: Affirmation) {
            val check = itemView.findViewById<CheckBox>(R.id.affirm_selected)
            check.isChecked = affirmation.isSelected
            val text = itemView.findViewById<TextView>(R.id.txt_content)
            text.text = affirmation.content
            val playButton =
                itemView.findViewById<ExtendedFloatingActionButton>(R.id.btn_play_affirmation)
            playButton.setOnClickListener {
                // The item is wrapped as a one-element list inside a one-element array, and an
                // empty result means the item has no recording, so the player dialog is not
                // opened.
                val affirmations = PlayerAffirmationManager(context).getAffirmationWithRecordings(
                    arrayOf(listOf(
                        list[adapterPosition]
                    ))
                )
                if (affirmations.isEmpty()) {
                    Toast.makeText(context, "No recording found.", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                TestDialogPlayer(context, list[adapterPosition])
            }
            val recordBtn =
                itemView.findViewById<ExtendedFloatingActionButton>(R.id.btn_record_affirmation)
            recordBtn.setOnClickListener {
                val intent = Intent(context, AffirmationRecorderActivity::class.java)
                // The recorder gets the full list serialized by Gson plus this row's index, so it
                // can find the tapped item within that list.
                intent.putExtra("list", Gson().toJson(list))
                intent.putExtra("position", adapterPosition)
                context.startActivity(intent)
            }
            val checkBox = itemView.findViewById<CheckBox>(R.id.affirm_selected)
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                list[adapterPosition].isSelected = isChecked
                refreshActivity()
            }

            itemView.findViewById<ImageView>(R.id.more_options).setOnClickListener {
                Log.d(TAG, "bind: MORE_OPTIONS")
                val popupMenu = PopupMenu(context, it)
                popupMenu.menuInflater.inflate(R.menu.popup_menu_affirmation, popupMenu.menu)
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.action_share_affirmation -> {
                            MyAffirmationsManager(context).shareAffirmation(list[position])
                        }
                    }
                    true
                }
                popupMenu.show()
            }
        }
    }

    private fun refreshActivity() {
        // Picks the callback by the screen this adapter serves: favorites when isFavorite is true,
        // otherwise the full list.
        if (isFavorite) {
            affirmationsListener?.favoriteAffirmationChanged()
        } else {
            affirmationsListener?.allAffirmationChanged()
        }
    }

    override fun getItemCount(): Int {
        return list.size

    }

    fun selectAll() {
        list.forEach {
            it.isSelected = true
        }
        // Rebinding every row makes the checkboxes show the new state, and the activity is then
        // notified once rather than per item.
        notifyDataSetChanged()
        refreshActivity()
    }

    fun changeList(listB: MutableList<Affirmation>) {
        // Replaces the reference, so later selection and addItem changes go into the caller's
        // list.
        list = listB
        notifyDataSetChanged()
    }

    fun addItem(it: Affirmation) {
        list.add(it)
        // The new item's index is the old size, so a list that held three items gets index 3.
        notifyItemInserted(list.size - 1)
    }
}
