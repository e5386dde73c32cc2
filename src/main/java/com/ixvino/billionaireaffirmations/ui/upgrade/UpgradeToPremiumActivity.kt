/*
 * Shows the premium upgrade screen, where one card starts a "monthly" subscription and the other a
 * "lifetime" purchase through the billing object held by PaymentPreferences. PaymentPreferences is
 * created and initialized in onCreate before any card listener or ownership check reads pp.bp. Its
 * billing object is released in onDestroy. Billing results come back through onActivityResult,
 * which offers them to bp first.
 */
package com.ixvino.billionaireaffirmations.ui.upgrade

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.google.android.material.card.MaterialCardView

class UpgradeToPremiumActivity: AppCompatActivity() {

    private val TAG = "Upgrade>>>"
    private lateinit var pp: PaymentPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_to_premium)


        // supportActionBar is null when the theme has no action bar, so the back arrow and title
        // are set only if one exists.
        val actionbar = supportActionBar
        //set back button
        actionbar?.let {
            actionbar.setDisplayShowHomeEnabled(true)
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.title = "Upgrade to Premium"
        }

        pp = PaymentPreferences(this)
        pp.initialize()

        findViewById<MaterialCardView>(R.id.card_monthly).setOnClickListener {
            pp.bp!!.subscribe(this, "monthly")
        }

        findViewById<MaterialCardView>(R.id.card_lifetime).setOnClickListener {
            pp.bp!!.purchase(this, "lifetime")
        }


        // The monthly card is hidden when either the monthly subscription or the lifetime purchase
        // is already owned; a null bp leaves both cards visible.
        if (pp.bp?.isSubscribed("monthly") == true || pp.bp?.isPurchased(
                "lifetime"
            ) == true
        ) {
            findViewById<MaterialCardView>(R.id.card_monthly).visibility = View.GONE
        }

    }

    override fun onDestroy() {
        pp.bp?.release()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's up arrow is handled as a plain back press.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * This will automatically be called when the billing procedure is complete. It hands over the
     * onActivityResult from the Subscribe- and Purchase Workflow in this Activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results not handled by the billing processor go to the default handling
        if (pp.bp == null || !pp.bp!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
