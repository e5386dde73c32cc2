/*
 * Shows the scroll list fetched from the server, and sends back and up navigation through an
 * interstitial ad helper. onCreate sets up the back helper and an empty adapter before starting
 * the download, then attaches two banners. A successful response is parsed into Scrolls objects,
 * pushed to the adapter and kept in the shared LIST. A failure shows a toast and a snackbar that
 * can retry.
 */
package com.ixvino.billionaireaffirmations.ui.scrolls

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.BASE_URL
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.fbads.BannerHelper
import com.ixvino.fbads.InterstitialHelper
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ScrollsActivity : AppCompatActivity() {

    internal lateinit var adapter: ScrollsAdapter

    private lateinit var paymentPreferences: PaymentPreferences

    private lateinit var interstitialOnBackHelper: InterstitialHelper


    /**
     * super is not called here; the screen closes only when the helper calls postOnClick with
     * position 0.
     */
    override fun onBackPressed() {

        interstitialOnBackHelper.onClick(0)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The up arrow takes the same ad-then-finish route as the back key.
        if (item.itemId == android.R.id.home)
            onBackPressed()

        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scrolls)

        supportActionBar?.title = "Scrolls"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        paymentPreferences = PaymentPreferences(this)

        interstitialOnBackHelper = object : InterstitialHelper(this, getString(R.string.ads_interstitial)) {
            override fun postOnClick(position: Int) {
                if (position == 0) finish()
            }
        }


        // The adapter must be set before downloadScrolls runs, because its response callback
        // writes into it.
        adapter = ScrollsAdapter(this@ScrollsActivity, mutableListOf())
        findViewById<RecyclerView>(R.id.rv_scrolls).adapter = adapter

        downloadScrolls()
        BannerHelper(this, findViewById<LinearLayout>(R.id.banner_container_1), getString(R.string.ads_banner))
        BannerHelper(this, findViewById<LinearLayout>(R.id.banner_container_2), getString(R.string.ads_banner))

    }

    companion object {
        /**
         * Shared across activity instances and replaced after each successful download; it stays
         * empty until then.
         */
        var LIST: List<Scrolls> = mutableListOf()
    }

    internal fun downloadScrolls(){

        findViewById<ProgressBar>(R.id.scrolls_pb).visibility = View.VISIBLE

        AndroidNetworking.get(BASE_URL + "get_scrolls.php")
            .build().getAsString(object: StringRequestListener {
                override fun onResponse(response: String?) {

                    findViewById<ProgressBar>(R.id.scrolls_pb).visibility = View.GONE

                    // The TypeToken subclass keeps the List<Scrolls> element type, so Gson builds
                    // Scrolls objects instead of generic maps.
                    Gson().fromJson<List<Scrolls>>(response, object : TypeToken<List<Scrolls>>() {}.type)
                        .let {

                            // The adapter gets its own mutable copy, so adding to or removing from
                            // one list does not change the other.
                            adapter.changeList(it.toMutableList())
                            LIST = it

                        }

                }

                override fun onError(anError: ANError) {
                    findViewById<ProgressBar>(R.id.scrolls_pb).visibility = View.GONE
                    Toast.makeText(this@ScrollsActivity, "Internet Connection Failure!", Toast.LENGTH_LONG).show()
                    // An indefinite snackbar stays until it is dismissed or its action is tapped;
                    // Try Again reruns the whole download and shows the progress bar again.
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.scroll_layout), "Connection Failed!", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Try Again", object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                downloadScrolls()
                            }
                        })
                        .show()

                }

            })

    }

}
