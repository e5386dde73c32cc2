/*
 * Shows one category's affirmations, which arrive as JSON in the "category" extra, in two lists:
 * the favorites that a live database query returns for the category's id, and the category's
 * remaining affirmations. Each emission of that query reaches onChanged, which refills both
 * adapters and then resets the add, remove and select-all buttons through the listener methods.
 * The add and remove buttons only write the selected items to the database on a background thread;
 * the lists themselves change when the observed query emits again. Leaving the screen, by back
 * press or the up arrow, goes through an interstitial helper whose postOnClick finishes the
 * activity. EventBus registration is tied to onStart and onStop.
 */
package com.ixvino.billionaireaffirmations.ui.home.categories

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.home.Categories
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationAdapter
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import com.ixvino.billionaireaffirmations.ui.my_affirmations.player.PlayerAffirmationManager
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.fbads.BannerHelper
import com.ixvino.fbads.InterstitialHelper
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import kotlin.concurrent.thread

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CategoriesActivity : AppCompatActivity(), AffirmationsListener,
    Observer<List<Affirmation>> {
    /**
     * Decoded in onCreate before the live query is observed, so it is set by the time onChanged
     * reads it.
     */
    private lateinit var category: Categories
    private lateinit var affrimationPrefs: AffirmationPreferences
    private lateinit var adapterFavorite: AffirmationAdapter
    private lateinit var adapterGeneral: AffirmationAdapter


    companion object {
        private const val TAG = "CategoriesActivity"
        var LIST: List<Affirmation> = mutableListOf()
    }

    /**
     * The argument holds the current favorites. For example, if the category holds A, B and C and
     * favorites are [B], the favorite adapter gets [B] and the general adapter ends with A and C.
     * Matching uses the contains check on Affirmation equality.
     */
    override fun onChanged(t: List<Affirmation>?) {
        // LiveData calls observers on the main thread, so this update also runs on the UI thread.
        adapterFavorite.changeList(t!!.toMutableList())
        // Runs on the UI thread, like the adapters that it changes, so two updates cannot overlap.
        runOnUiThread {
            val affirmations =
                category.affirmations.toMutableList()
            // Cleared first so that repeated emissions rebuild the list instead of appending
            // duplicates.
            adapterGeneral.changeList(mutableListOf())
            // Category affirmations that are not favorites go to the general list
            affirmations.forEach {
                if (!t.contains(it)) {
                    // Already on the UI thread, so the nested runOnUiThread in addToUiSingle runs
                    // at once, keeping the items in category order.
                    addToUiSingle(it)
                }
            }
            // Runs after every item has been added.
            addToUi()
            // The buttons follow the selection of the rebuilt lists.
            favoriteAffirmationChanged()
            allAffirmationChanged()
        }
    }

    private lateinit var paymentPreferences: PaymentPreferences
    private lateinit var interstitialOnBackHelper: InterstitialHelper

    /**
     * Position 0 is the value that the postOnClick override checks before calling finish.
     */
    override fun onBackPressed() {
        interstitialOnBackHelper.onClick(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)

        affrimationPrefs = AffirmationPreferences(this)
        val db = BillionaireAffirmationDatabase.getInstance(this)
        val gson = Gson()
        category = gson.fromJson(
            intent.extras?.getString("category"), Categories::class.java
        )
        supportActionBar?.title = category.content
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        paymentPreferences = PaymentPreferences(this)

        interstitialOnBackHelper =
            object : InterstitialHelper(this, getString(R.string.ads_interstitial)) {
                override fun postOnClick(position: Int) {
                    if (position == 0) {
                        finish()
                    }
                }
            }

        // Initial hidden states; onChanged and the listener methods set them again from the data.
        findViewById<LinearLayout>(R.id.empty_favorites_layout).visibility = View.GONE
        findViewById<RoundedImageView>(R.id.category_image).let { imageView ->
            category.picture?.let {
                Picasso.get().load(category.picture)
                    .into(imageView)
            }

            // The image stays visible only when the category has a picture.
            imageView.visibility = category.picture?.let {
                View.VISIBLE
            } ?: View.GONE
        }
        findViewById<ExtendedFloatingActionButton>(R.id.btn_add_selected).visibility = View.GONE
        findViewById<ExtendedFloatingActionButton>(R.id.btn_remove_selected).visibility = View.GONE
        findViewById<TextView>(R.id.btn_select_all_general).visibility = View.GONE

        adapterFavorite = AffirmationAdapter(this, true, listOf<Affirmation>().toMutableList())
        findViewById<RecyclerView>(R.id.rv_affirmations_my).let {
            it.adapter = adapterFavorite

        }
        adapterGeneral = AffirmationAdapter(this, false, listOf<Affirmation>().toMutableList())
        findViewById<RecyclerView>(R.id.rv_affirmations_general).adapter = adapterGeneral

        findViewById<TextView>(R.id.btn_select_all_general).setOnClickListener {
            adapterGeneral.selectAll()
        }
        findViewById<ExtendedFloatingActionButton>(R.id.btn_add_selected).setOnClickListener {
            thread {
                val selectedAffirmations = adapterGeneral.selectedAffirmations
                selectedAffirmations.forEach {
                    // Stores the category name without the word "Affirmations", e.g. "Wealth
                    // Affirmations" becomes "Wealth".
                    it.affirmation_category = category.content.replace("Affirmations", "").trim()
                }
                // No list is edited here; the screen changes only when the observed query emits
                // again.
                db!!.affirmationsDao().insertAffirmationList(selectedAffirmations)
            }
        }
        findViewById<ExtendedFloatingActionButton>(R.id.btn_remove_selected).setOnClickListener {
            thread {
                db!!.affirmationsDao().deleteAffirmationList(adapterFavorite.selectedAffirmations)
            }
        }
        // Observed with this activity as both lifecycle owner and observer, after both adapters
        // exist, because onChanged uses them.
        db!!.affirmationsDao().getAffirmationsFilterListLive(category.id).observe(this, this)

        findViewById<ExtendedFloatingActionButton>(R.id.btn_play_affirmations_1).setOnClickListener {
            playFavoriteAffirmation()
        }
        // Both play buttons start the same playback of the full favorite list.
        findViewById<ExtendedFloatingActionButton>(R.id.btn_play_affirmations_0).setOnClickListener {
            playFavoriteAffirmation()
        }
        BannerHelper(this, findViewById(R.id.banner_container_1), getString(R.string.ads_banner))
    }

    /**
     * Plays every favorite, not just the selected ones. It stops with a toast either when there
     * are no favorites or when getAffirmationWithRecordings returns nothing for them.
     */
    private fun playFavoriteAffirmation() {
        val playerAffirmationManager = PlayerAffirmationManager(this)
        val list = adapterFavorite.list

        if (list.isEmpty()) {
            Toast.makeText(this, "No favorite affirmations selected to play", Toast.LENGTH_SHORT)
                .show()
            return
        }

        // The favorite list is passed as a one-element array.
        val listItems = playerAffirmationManager.getAffirmationWithRecordings(arrayOf(list))

        if (listItems.isEmpty()) {
            Toast.makeText(this, "No recordings added to your favorite affirmations.", Toast.LENGTH_SHORT)
                .show()
            return
        }

        playerAffirmationManager.play(listItems)
    }

    private fun playSelectedAffirmation() {
        PlayerAffirmationManager(this).verify(arrayOf(adapterFavorite.selectedAffirmations, adapterGeneral.selectedAffirmations))
    }

    /**
     * The remove button appears once at least one favorite is selected. The empty placeholder
     * appears when the favorite list is empty.
     */
    override fun favoriteAffirmationChanged() {
        findViewById<ExtendedFloatingActionButton>(R.id.btn_remove_selected).visibility =
            if (adapterFavorite.selectedAffirmations.isEmpty()) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.empty_favorites_layout).visibility =
            if (adapterFavorite.list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun allAffirmationChanged() {
        findViewById<ExtendedFloatingActionButton>(R.id.btn_add_selected).visibility =
            if (adapterGeneral.selectedAffirmations.isEmpty()) View.GONE else View.VISIBLE
        // Hidden when nothing is selected or everything is. With 5 items, 2 selected shows it and
        // 5 selected hides it.
        findViewById<TextView>(R.id.btn_select_all_general).visibility =
            if (adapterGeneral.selectedAffirmations.size == adapterGeneral.list.size || adapterGeneral.selectedAffirmations.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun addToUiSingle(affirmation: Affirmation) {
        runOnUiThread {
            adapterGeneral.addItem(affirmation)
        }
    }

    /**
     * Only refreshes the empty-favorites placeholder; the buttons are handled by the listener
     * methods.
     */
    private fun addToUi() {
        runOnUiThread {
            findViewById<LinearLayout>(R.id.empty_favorites_layout).visibility =
                if (adapterFavorite.list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // Matched with the unregister in onStop so that events are received only while the
        // activity is started; the two calls must stay paired.
        EventBus.getDefault().register(this)

    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. A null event logs "null" and matches no branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HXEvent?) {
        Log.d(TAG, "onMessageEvent: ${event?.action}")
        when (event?.action) {
            "play" -> {

            }
            "stop" -> {


            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow goes through onBackPressed, so it also passes through the interstitial
            // before finishing.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
