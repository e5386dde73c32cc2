/*
 * Puts an interstitial ad in front of a click action: callers pass a position to onClick, and the
 * subclass's postOnClick receives it either at once or after the ad is dismissed. An ad is shown
 * only when hasAccess() is false, timeLagInMinutes have passed since the last shown ad, and a
 * loaded, valid ad is ready. The show time is kept in the default SharedPreferences under
 * "last-ad-datetime". Loading starts at construction and again after each dismissal or failed show
 * attempt.
 */
package com.ixvino.fbads

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import org.joda.time.DateTime

abstract class InterstitialHelper(context: Context, ad_unit: String) {

    var context= context
    var ad_unit= ad_unit
    private val TAG = ">>>!>>>"

    /**
     * Holds the position of the click that triggered the ad now showing, so the dismiss callback
     * can pass it to postOnClick.
     */
    private var actionPosition = 0

    val paymentPreferences = PaymentPreferences(context)


    private var timeLagInMinutes=1

    var interstitialAd: InterstitialAd = InterstitialAd(context, ad_unit)

    // stores the datetime of the last shown ad
    private lateinit var preference: SharedPreferences

    init {

        preference = PreferenceManager.getDefaultSharedPreferences(context)

        interstitialLoad()
    }


    /**
     * Returns true only when an ad was shown; the action then waits for dismissal, and a short
     * "Please Wait" toast is displayed meanwhile.
     */
    fun onClick(position: Int): Boolean {


        // show interstitial
        return if (showInterstitial(position)) {

            Toast.makeText(context,"Please Wait", Toast.LENGTH_SHORT).show()

            true

        } else false


    }


    fun showInterstitial(position: Int): Boolean {

        if (paymentPreferences.hasAccess()){

            Log.e(TAG,"showInterstitial: PAID")
            postOnClick(position)
            return false

        }else {
            // With no stored time the default is two minutes ago, so the first ad is allowed. With
            // a one-minute lag, a last ad at 10:00:00 and now 10:00:30 give a threshold of
            // 09:59:30, so the ad is refused; at 10:01:30 the threshold is 10:00:30 and the ad is
            // allowed.
            if( !DateTime(preference.getString("last-ad-datetime", DateTime.now().minusMinutes(2).toString())).isBefore(
                    DateTime.now().minusMinutes(timeLagInMinutes))){

                Log.e(TAG,"showInterstitial: REFUSE AD")
                postOnClick(position)
                return false // cancel operation
            }

            if (interstitialAd.isAdLoaded()) {


                if (interstitialAd.isAdInvalidated()){
                    Log.e(TAG,"showInterstitial: IS INVALID")
                    interstitialLoad()
                    postOnClick(position)
                    return false

                }else {

                    // The time is saved before show(), so the cooldown counts from when the ad was
                    // shown, not from when it was dismissed.
                    preference.edit()
                        .putString("last-ad-datetime", DateTime.now().toString()).apply()

                    actionPosition = position
                    interstitialAd.show()
                    return true
                }


            } else {
                Log.e(TAG,"showInterstitial: NOT LOADED")
                interstitialLoad()
                postOnClick(position)
                return false

            }

        }


    }

    private fun interstitialLoad(){
        // Create listeners for the Interstitial Ad
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.")

                // Runs the deferred action, then loads a fresh ad for the next click.
                postOnClick(actionPosition)
                interstitialLoad()
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!")
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!")
            }
        }

        // Each load attaches a new listener. Load errors are only logged, so a later
        // showInterstitial finds no loaded ad and starts another load.
        interstitialAd.loadAd(
            interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build()
        )
    }

    abstract fun postOnClick(position: Int)


}
