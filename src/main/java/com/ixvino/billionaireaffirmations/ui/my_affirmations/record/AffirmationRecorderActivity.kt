/*
 * Builds one pager page per affirmation decoded from the "list" extra and opens on the "position"
 * page. Every page change is broadcast on the default EventBus as one fixed string.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.record

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.greenrobot.eventbus.EventBus

/**
 * Pages through the affirmations of the "list" extra (JSON), one recorder page each, opening at
 * "position". Turning a page tells the pages, which stop any recording in progress.
 */
class AffirmationRecorderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_affirmation_recorder)
        val gson = Gson()
        // The anonymous TypeToken subclass keeps the element type Affirmation at runtime, so Gson
        // builds Affirmation objects rather than generic maps.
        val list: List<Affirmation> = gson.fromJson(
            intent.extras?.getString("list"), object : TypeToken<List<Affirmation>>() {}.type
        )
        val pager = findViewById<ViewPager2>(R.id.recorderViewPager)
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = list.size
            // Page i receives list[i] re-encoded with the same Gson instance, and the adapter
            // calls this again whenever it needs that page rebuilt.
            override fun createFragment(position: Int): Fragment =
                AffirmationRecorderFragment.newInstance(gson.toJson(list[position]))
        }
        // The jump uses no smooth scroll, so position 2 opens directly on the third page. The
        // callback is added only after this jump, so the opening page is not reported through it.
        pager.setCurrentItem(intent.getIntExtra("position", 0), false)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Every selection posts the same text, including a return to a page already seen,
                // and subscribers tell it apart only by that string.
                EventBus.getDefault().post("AffirmationReader:OnPageSelected")
            }
        })
    }

}
