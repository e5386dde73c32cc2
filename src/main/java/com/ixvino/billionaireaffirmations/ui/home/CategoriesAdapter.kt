/*
 * Binds category rows into a RecyclerView, showing each category's content without the word
 * "Affirmations" and the number of its affirmations. Rows are rebuilt in full whenever changeList
 * replaces the list. A tap starts CategoriesActivity carrying the category serialized by Gson
 * under the "category" extra.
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

class CategoriesAdapter(val context: Context, var list : List<Categories> = ArrayList()) : RecyclerView.Adapter<CategoriesAdapter.CategoriesHolder>()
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
        this.list = list
        notifyDataSetChanged()
    }
    inner class CategoriesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindViews(categories: Categories) {
            itemView.findViewById<TextView>(R.id.txt_content).text = categories.content.replace("Affirmations", "").trim()
            itemView.findViewById<TextView>(R.id.txt_counter).text = categories.affirmations.size.toString()
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The listener captures this row's categories object; rebinding a recycled
                    // holder installs a new listener, so taps follow the item currently shown.
                    context.startActivity(Intent(context,CategoriesActivity::class.java).putExtra("category",Gson().toJson(categories)))
                }
            })
            // Sets the content text visible on every bind, so a recycled row always shows it
            // whatever its earlier state.
            itemView.findViewById<TextView>(R.id.txt_content).visibility=View.VISIBLE
        }
    }
}
