/*
 * Adds a BANNER_HEIGHT_50 AdView to the given container and loads it during construction, but only
 * when PaymentPreferences.hasAccess() returns false; otherwise the view is created but never
 * attached.
 */
package com.ixvino.fbads

import android.content.Context
import android.widget.LinearLayout
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class BannerHelper(context: Context, adContainer: LinearLayout, adUnit: String) {


    val adView: AdView = AdView(context, adUnit, AdSize.BANNER_HEIGHT_50)
    val paymentPreferences = PaymentPreferences(context)

    init {
        if (!paymentPreferences.hasAccess()) {
            adContainer.addView(adView)
            adView.loadAd()
        }
    }

}
