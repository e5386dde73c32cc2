/*
 * Lets the user check tags from the stored tag table, add new ones, and return the checked tags to
 * the caller. The caller's picks arrive as JSON in the "list" extra. Each emission of the observed
 * live tag list is merged with those picks and given to the selection adapter, whose checkboxes
 * flag the Tag objects in place. Back, up and done all return the checked rows as JSON under the
 * same key.
 */
package com.ixvino.billionaireaffirmations.ui.home.tags

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.database.Tag
import com.ixvino.billionaireaffirmations.ui.database.TagDao
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.concurrent.thread

class TagsActivity : AppCompatActivity(), Observer<List<Tag>> {
    /**
     * Tags to show as checked: first the caller's picks, and later the picks taken from the
     * adapter before each refresh.
     */
    private lateinit var list: List<Tag>
    private lateinit var adapter: TagsSelectionAdapter
    /**
     * Null until onCreate, and stays null if the database instance is null; saving and observing
     * are then skipped.
     */
    var tagsDao: TagDao? = null
    /**
     * Tags already chosen by the caller come back checked, and once the list is on screen, the
     * tags checked there. An empty table never reaches the adapter, so the previous list stays on
     * screen.
     */
    override fun onChanged(t: List<Tag>?) {
        t?.let {
            if (t.isNotEmpty()) {
                if (adapter.list.isNotEmpty()) list = adapter.list.filter { it.isSelected }
                // Shallow copy: the adapter gets a new list, but the Tag objects are the same ones
                // and are flagged in place.
                val mList = ArrayList(t)
                mList.let {
                    for (i in mList.indices) {
                        if (list.contains(mList[i])) {
                            mList[i].isSelected = true
                        }
                    }
                }
                adapter.changeList(mList)
            }
        }
    }

    /**
     * Set on each add-tag click; the cancel and save handlers read this field when pressed, so
     * they close the newest dialog.
     */
    lateinit var dialog: AlertDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tags)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Add Tag"
        val gson = Gson()
        // Expects a JSON array of Tag under "list", the same format onBackPressed sends back.
        list = gson.fromJson<List<Tag>>(intent.extras?.getString("list"), object : TypeToken<List<Tag>>() {}.type)
        adapter = TagsSelectionAdapter(this)
        findViewById<RecyclerView>(R.id.rv_tags_selection).apply {
            adapter = this@TagsActivity.adapter
        }
        findViewById<MaterialButton>(R.id.btn_add_new_tag).setOnClickListener {
            val mView = LayoutInflater.from(this).inflate(R.layout.dialog_add_new_tag, null)
            mView.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
            mView.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
                val tagString = mView.findViewById<EditText>(R.id.edt_add_new_tag).text.toString()
                if (tagString.isNullOrEmpty()) {
                    Toast.makeText(this, "No tag entered", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val mTag = Tag()
                mTag.content = tagString
                // The insert runs off the main thread; the new row reaches the list only when the
                // observed live tags emit again.
                thread {
                    tagsDao?.insertTag(mTag)
                }
                // Closes right away without waiting for the insert to finish.
                dialog.dismiss()
            }
            dialog = AlertDialog.Builder(this)
                    .setView(mView)
                    .create()
            dialog.show()
        }
        tagsDao = BillionaireAffirmationDatabase.getInstance(this)?.tagsDao()
        // Must come after list and adapter are set, since onChanged reads both lateinit fields.
        tagsDao?.tagsListLive?.observe(this, this)
    }

    /**
     * Only checked rows are returned, in the same JSON format and under the key this screen reads
     * in onCreate.
     */
    override fun onBackPressed() {
        val resultIntent = Intent()
        val gson = Gson()
        val selectedList = ArrayList<Tag>()
        for (i in adapter.list) {
            if (i.isSelected) {
                selectedList.add(i)
            }
        }
        setResult(Activity.RESULT_OK, resultIntent.putExtra("list", gson.toJson(selectedList)))
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.tag_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_done -> {
                onBackPressed()
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
