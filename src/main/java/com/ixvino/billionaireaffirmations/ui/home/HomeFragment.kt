/*
 * Builds the home screen and drives its categories list, promotional slider, ad-backed shortcut
 * and pop-up menu. The result of PaymentPreferences.hasAccess() decides whether the upgrade
 * button, the premium slider item and the upgrade menu entry appear. The categories come from JSON
 * held under "home" in the activity's preferences when "home-date" equals today; otherwise they
 * are downloaded and both keys are rewritten. If the download fails, any cached JSON is used,
 * whatever its date. onViewCreated must assign the lateinit fields and the adapter before it calls
 * downloadAffirmationCategories, which also runs again from the try-again button.
 */
package com.ixvino.billionaireaffirmations.ui.home

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.BASE_URL
import com.ixvino.billionaireaffirmations.ui.feedback.FeedbackManager
import com.ixvino.billionaireaffirmations.ui.home.slider.SliderAdapterExample
import com.ixvino.billionaireaffirmations.ui.home.slider.SliderItem
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.billionaireaffirmations.ui.reminders.time.RemainderTimeDialog
import com.ixvino.billionaireaffirmations.ui.reminders.time.RemainderTimeType
import com.ixvino.billionaireaffirmations.ui.share_with_friend.ShareWithFriendActivity
import com.ixvino.billionaireaffirmations.ui.scrolls.ScrollsActivity
import com.ixvino.billionaireaffirmations.ui.tips.TipsActivity
import com.ixvino.billionaireaffirmations.ui.upgrade.UpgradeToPremiumActivity
import com.ixvino.fbads.InterstitialHelper
import com.facebook.ads.AudienceNetworkAds
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.smarteist.autoimageslider.SliderView

import kotlinx.android.synthetic.main.fragment_home.view.*

import org.joda.time.DateTime

class HomeFragment : Fragment() {
    /**
     * Checked separately in onViewCreated and showPopup, so the upgrade controls follow the access
     * state at the moment each one runs.
     */
    private lateinit var paymentPreferences: PaymentPreferences
    /**
     * The activity's private preferences, which hold the cached categories JSON under "home" and
     * the date it was saved, as a local-date string, under "home-date".
     */
    private lateinit var preferences: SharedPreferences
    /**
     * Shown while categories load; every load path hides it again.
     */
    lateinit var categoryPb: ProgressBar
    /**
     * Shown only when a load fails and no cached JSON exists; it holds the try-again button.
     */
    lateinit var connectionLayout: LinearLayout
    private val TAG: String = "HomeFragment"
    /**
     * Receives every category list through changeList, whether it comes from the cache, the
     * network or the fallback.
     */
    private lateinit var categoriesAdapter: Categories2Adapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ad SDK is initialised each time the view is created, before the interstitial helper
        // below is built.
        AudienceNetworkAds.initialize(requireActivity())
        preferences = requireActivity().getPreferences(Context.MODE_PRIVATE)
        categoryPb = view.findViewById(R.id.category_pb)
        connectionLayout = view.findViewById(R.id.connection_failure_layout)
        paymentPreferences = PaymentPreferences(requireContext())
        // With access, the upgrade button is stopped and hidden and gets no click listener;
        // without access, it opens the upgrade screen.
        if (paymentPreferences.hasAccess()) {
            requireView().btn_upgrade.cancelAnimation()
            requireView().btn_upgrade.visibility = View.GONE
        } else {
            requireView().btn_upgrade.setOnClickListener {
                startActivity(Intent(requireContext(), UpgradeToPremiumActivity::class.java))
            }
        }
        connectionLayout.visibility = View.GONE
        view.findViewById<MaterialButton>(R.id.try_again_btn).setOnClickListener {
            downloadAffirmationCategories()
        }
        // Items are shown in the order they are added: twelve fixed ones, with the "Rate Us" item
        // at positions 6 and 12. The items with a third argument carry an extra label.
        val sliderView: SliderView = requireView().findViewById(R.id.imageSlider)
        val adapter = SliderAdapterExample(requireContext())
        adapter.addItem(
            SliderItem(
                R.drawable.bg1,
                "Success is an inner mind game."
            )
        )
        adapter.addItem(
            SliderItem(
                R.drawable.bg2,
                "Repeat affirmations and reprogram the unconscious mind for success."
            )
        )
        adapter.addItem(
            SliderItem(
                R.drawable.bg24,
                "Replace your “I cant’s” with “I cans”"
            )
        )
        adapter.addItem(
            SliderItem(
                R.drawable.bg7,
                "Replace your fears and doubts with confidence and certainty."
            )
        )
        adapter.addItem(
            SliderItem(
                R.drawable.bg3,
                "Develop a billionaire mindset and create a billionaire life."
            )
        )
        adapter.addItem(
            SliderItem(
                R.drawable.bg8,
                "Are we not worth 5 stars?", "Rate Us"
            )
        )
        adapter.addItem(
            SliderItem(
                R.drawable.bg9,
                "Become richer, wealthier and more abundant in your life."
            )
        )
        adapter.addItem(
            SliderItem(
                R.drawable.bg20,
                "Feel motivated, reshape your limiting beliefs and manifest your dream life."
            )
        )
        adapter.addItem(
            SliderItem(
                R.drawable.bg21,
                "Speak positively and live your best life with billionaire affirmations."
            )
        )
        adapter.addItem(
            SliderItem(
                R.drawable.bg22,
                "Best app for future billionaires, salespeople, entrepreneurs and business people."
            )
        )
        adapter.addItem(
            SliderItem(
                R.drawable.bg23,
                "Reprogram your mind and eliminate your limiting beliefs."
            )
        )
        adapter.addItem(
            SliderItem(
                R.drawable.bg8,
                "Are we not worth 5 stars?", "Rate Us"
            )
        )

        // Non-premium users get a 13th item at the end; premium users see 12.
        if (!paymentPreferences.hasAccess()) {
            adapter.addItem(
                SliderItem(
                    R.drawable.mybg,
                    "Get the premium now for better results!", "Go Pro"
                )
            )
        }

        sliderView.setSliderAdapter(adapter)

        sliderView.startAutoCycle()
        // Must exist before downloadAffirmationCategories runs below, because every load path
        // calls changeList on it.
        categoriesAdapter = Categories2Adapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_home_categories).adapter = categoriesAdapter

        // The postOnClick override maps position 1 to ScrollsActivity; any other position does
        // nothing.
        val helper = object : InterstitialHelper(
            requireContext(),
            requireContext().getString(R.string.ads_interstitial)
        ) {
            override fun postOnClick(position: Int) {
                when (position) {
                    1 -> startActivity(Intent(requireContext(), ScrollsActivity::class.java))
                }
            }
        }

        // This button sends position 1 to the helper.
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.btn_play_greatest_salesman)
            .setOnClickListener {
                helper.onClick(1)
            }
        // The same button opens and closes the menu, because showPopup toggles.
        view.btn_more.setOnClickListener {
            showPopup()
        }
        downloadAffirmationCategories()
        // Tapping the container's background closes the menu.
        view.popupContainer.setOnClickListener {
            dismissPopup()
        }
        // The menu starts hidden even if the layout makes it visible.
        dismissPopup()
    }

    /**
     * Works as a toggle: a second call while the menu is open closes it. The listeners are set
     * again on each open. Once hidden for premium users, the upgrade entry stays hidden for the
     * life of this view.
     */
    private fun showPopup() {
        if (requireView().popupContainer.visibility == View.VISIBLE) {
            dismissPopup()
            return
        }
        val clickListener = View.OnClickListener {
            performPopupClick(it)
        }
        requireView().action_upgrade_popup.setOnClickListener(clickListener)
        requireView().action_tips.setOnClickListener(clickListener)
        requireView().action_share_app_with_friend.setOnClickListener(clickListener)
        requireView().action_send_us_your_feedback.setOnClickListener(clickListener)
        requireView().action_rate_us_5_star.setOnClickListener(clickListener)
        requireView().action_set_remainder.setOnClickListener(clickListener)

        if (paymentPreferences.hasAccess()) {
            requireView().action_upgrade_popup.visibility = View.GONE
        }

        requireView().popupContainer.visibility = View.VISIBLE
    }

    private fun dismissPopup() {
        requireView().popupContainer.visibility = View.GONE
    }

    /**
     * Routes by the clicked view's id, then always closes the menu, including for ids not listed.
     */
    private fun performPopupClick(view: View) {
        when (view.id) {
            R.id.action_upgrade_popup -> {
                startActivity(Intent(requireContext(), UpgradeToPremiumActivity::class.java))
            }
            R.id.action_tips -> {
                startActivity(Intent(requireContext(), TipsActivity::class.java))
            }
            R.id.action_share_app_with_friend -> {
                startActivity(Intent(requireContext(), ShareWithFriendActivity::class.java))
            }
            R.id.action_send_us_your_feedback -> {
                FeedbackManager(requireContext()).sendFeedBack()
            }
            R.id.action_rate_us_5_star -> {
                // Builds the store listing address from this app's own package name, so the
                // address follows the package.
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + requireContext().packageName)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            R.id.action_set_remainder -> {
                // The dialog is built with the morning type; the instance is not kept.
                RemainderTimeDialog(requireActivity(), RemainderTimeType.MORNING)
            }
        }
        dismissPopup()
    }

    /**
     * Picks a source for the categories. On first run "home-date" is missing, so its default of
     * today minus seven days never equals today and the network path runs. A same-day date with
     * empty cached JSON also falls through to the network.
     */
    private fun downloadAffirmationCategories() {
        categoryPb.visibility = View.VISIBLE
        connectionLayout.visibility = View.GONE
        val data = preferences.getString(
            "home-date",
            DateTime.now().toLocalDate().minusDays(7).toString()
        )
        // Parses the stored local-date text back into a date, so it can be compared with today.
        val date = DateTime(data).toLocalDate()
        // Categories cached today are shown without a new download
        if (date == DateTime.now().toLocalDate()) {
            val json = preferences.getString("home", "")!!
            if (json.length > 0) {
                Log.d(TAG, "downloadData: >>>")
                categoryPb.visibility = View.GONE
                val type = object : TypeToken<List<Categories>>() {}.type
                val dataList: List<Categories> =
                    Gson().fromJson(json, type)
                categoriesAdapter.changeList(dataList)
                return
            }
        }
        // The address is BASE_URL joined with the script name; the response arrives as a raw
        // string and is parsed here.
        AndroidNetworking.get(BASE_URL + "get_affirmation_categories.php").build()
            .getAsString(object : StringRequestListener {
                override fun onResponse(json: String) {
                    categoryPb.visibility = View.GONE
                    val type = object : TypeToken<List<Categories>>() {}.type
                    // An answer that is not the list, such as an error page, is handled as a failure.
                    val dataList: List<Categories> = try {
                        // A reply that parses to JSON null gives a null list despite the declared
                        // type.
                        Gson().fromJson(json, type)
                    } catch (e: JsonParseException) {
                        // Sends a parse failure down the error path with code 0 and the parser's
                        // message, so the cache fallback and the toast still apply.
                        return onError(ANError(0, e.message))
                    }
                    // Only a reply that parsed without error updates the cache, storing today's
                    // date and the raw JSON together, so the same-day check stays true until
                    // midnight.
                    categoriesAdapter.changeList(dataList)
                        preferences.edit().putString(
                            "home-date",
                            DateTime.now().toLocalDate().toString()
                        )
                            .putString("home", json)
                        .apply()


                }

                override fun onError(anError: ANError) {
                    // The answer may come after the user has left this screen.
                    if (!isAdded) return
                    categoryPb.visibility = View.GONE
                    // The fallback uses the cached JSON regardless of its date, so stale
                    // categories beat an empty screen.
                    val json = preferences.getString("home", "")!!
                    if (json.length == 0) {
                        connectionLayout.visibility = View.VISIBLE
                    } else {
                        val type = object : TypeToken<List<Categories>>() {}.type
                        val dataList: List<Categories> =
                            Gson().fromJson(json, type)
                        categoriesAdapter.changeList(dataList)
                    }
                    // The toast appears whether or not the cache was used, and also when the reply
                    // could not be parsed.
                    Toast.makeText(requireActivity(), "No Internet Connection", Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }
}
