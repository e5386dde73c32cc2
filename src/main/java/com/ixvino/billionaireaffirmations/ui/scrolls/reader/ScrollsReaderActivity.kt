/*
 * Shows ten pages in a ViewPager, starting at the index passed in the launching intent. Each page
 * is a fragment built from the matching entry of ScrollsActivity.LIST, serialized to a JSON string
 * with Gson. A bubble indicator is bound to the same pager. Back presses and the toolbar home
 * button call the InterstitialHelper with 0, and its postOnClick finishes the activity only for
 * that value. Each page change calls the helper with 10, which leaves the activity open.
 */
package com.ixvino.billionaireaffirmations.ui.scrolls.reader

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.billionaireaffirmations.ui.scrolls.ScrollsActivity
import com.ixvino.fbads.InterstitialHelper
import com.google.gson.Gson
import com.shuhart.bubblepagerindicator.BubblePageIndicator

class ScrollsReaderActivity : AppCompatActivity() {
    /**
     * The adapter reports this as its count, so ScrollsActivity.LIST needs at least ten entries or
     * getItem fails on the index.
     */
    private val NUM_PAGES = 10

    private val TAG: String = "???"
    private var paymentPreferences: PaymentPreferences? = null

    override fun onBackPressed() {
        // Back does not finish here directly; the activity closes only when the helper later calls
        // postOnClick(0).
        interstitialOnBackHelper.onClick(0)
    }

    private lateinit var interstitialOnBackHelper: InterstitialHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scrolls_reader)

        paymentPreferences = PaymentPreferences(this)
        // Only position 0 finishes, which separates the back path from the page-change calls made
        // with 10.
        interstitialOnBackHelper =
            object : InterstitialHelper(this, getString(R.string.ads_interstitial)) {
                override fun postOnClick(position: Int) {
                    if (position == 0)
                        finish()
                }
            }
        // The non-null assertion throws if the activity starts with no extras; a missing
        // "position" key makes getInt return 0.
        val extras = intent.extras!!
        val specifiedPosition = extras.getInt("position")

        if(supportActionBar!=null) {
            supportActionBar?.title = "Scrolls Reader"
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        val pagerAdapter = ScreenSlidePagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.readerViewPager).adapter = pagerAdapter

        findViewById<ViewPager>(R.id.readerViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    Log.d(TAG, "onPageScrollStateChanged: ")
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    Log.d(TAG, "onPageScrolled: ")
                }

                override fun onPageSelected(position: Int) {
                    Log.d(TAG, "onPageSelected: ")
                    // This can also fire for the initial jump below, because the listener is added
                    // before setCurrentItem.
                    interstitialOnBackHelper.onClick(10)
                }

            })
        findViewById<BubblePageIndicator>(R.id.readerIndicator).setViewPager(findViewById(R.id.readerViewPager))

        // For example, position 3 opens the fourth scroll.
        findViewById<ViewPager>(R.id.readerViewPager).setCurrentItem(specifiedPosition)
    }

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int = NUM_PAGES

        override fun getItem(position: Int): Fragment {
            // For example, position 2 turns LIST[2] into a JSON string that is handed to the
            // fragment.
            val scrolls = ScrollsActivity.LIST[position]
            val gson = Gson()
            val gsonString = gson.toJson(scrolls)
            return ScrollsReaderFragment.newInstance(gsonString)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Home goes through the same helper path as back, and then super still runs.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
