/*
 * Feeds a RecyclerView with category rows, each showing the category's content text with the word
 * "Affirmations" removed and its number of affirmations. changeList swaps the backing list and
 * redraws every row. Tapping a row opens CategoriesActivity with the whole category passed as a
 * JSON string under the "category" extra.
 */
package com.ixvino.billionaireaffirmations.ui.home

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.home.categories.CategoriesActivity
import com.google.gson.Gson

class Categories2Adapter(val context: Context, var list : List<Categories> = ArrayList()) : RecyclerView.Adapter<Categories2Adapter.CategoriesHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriesHolder {
        return CategoriesHolder(LayoutInflater.from(context).inflate(R.layout.row_home_categories, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CategoriesHolder, position: Int) {
        holder.bindViews(list[position])
    }

    fun changeList(list : List<Categories>)
    {
        // Keeps the caller's list reference rather than a copy, so later outside edits show only
        // after another changeList or notify call.
        this.list = list
        notifyDataSetChanged()
    }
    inner class CategoriesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindViews(categories: Categories) {
            // Example: "Wealth Affirmations" becomes "Wealth"; replace removes every
            // case-sensitive occurrence, and trim drops the leftover space.
            itemView.findViewById<TextView>(R.id.txt_content).text = categories.content.replace("Affirmations", "").trim()
            itemView.findViewById<TextView>(R.id.txt_counter).text = categories.affirmations.size.toString()
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    context.startActivity(Intent(context,CategoriesActivity::class.java).putExtra("category",Gson().toJson(categories)))
                }
            })
        }
    }
}
