/*
 * Keeps a stored premium-access flag in the "Payment" shared preferences in step with the purchase
 * state reported by a BillingProcessor. initialize must be called first: it creates the processor
 * with this object as its handler, and once billing is ready the owned purchases are loaded, after
 * which the restored-history callback recomputes the flag. A completed purchase also recomputes
 * the flag, shows a confirmation and restarts the app from the splash screen. hasAccess and
 * checkAccess only read the stored flag, so they reflect the last recomputation rather than a live
 * query.
 */
package com.ixvino.billionaireaffirmations.ui.preferences

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseState
import com.anjlab.android.iab.v3.TransactionDetails
import com.ixvino.billionaireaffirmations.SplashActivity
import com.ixvino.billionaireaffirmations.ui.upgrade.UpgradeToPremiumActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson

class PaymentPreferences(
    val context: Context
) : BillingProcessor.IBillingHandler {
    /**
     * Null until initialize runs; because every call goes through ?., a check made before that
     * finds no purchases and stores false.
     */
    var bp: BillingProcessor? = null
    private val TAG = "PaymentPreferences>>>"

    var prefs: SharedPreferences = context.getSharedPreferences("Payment", Context.MODE_PRIVATE)
    /**
     * One shared editor; each write uses commit, so the flag is saved synchronously before the
     * check returns.
     */
    var editor: SharedPreferences.Editor = prefs.edit()

    private val HAS_ACCESS = "has_access"

    fun initialize() {

        bp = BillingProcessor(context, LICENSE_KEY, this)
        bp?.initialize()
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        checkProductsAndSubscriptionStates()
        val msg = when (productId) {
            "monthly" -> "Your Monthly subscription was successful"
            "lifetime" -> "Your Lifetime purchase was successful"
            else -> "Successful"
        }
        MaterialAlertDialogBuilder(context)
            .setTitle("Successful")
            .setMessage(msg)
            .setPositiveButton("Got It") { dialog, which ->
                restartApp()
            }
            .create().show()
    }

    private fun restartApp() {
        Intent(context, SplashActivity::class.java).also {
            // CLEAR_TASK together with NEW_TASK drops all existing activities, so the app starts
            // again from the splash screen alone.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(it)
        }
    }

    override fun onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored: ")
        checkProductsAndSubscriptionStates()
    }

    /**
     * Lifetime is checked before monthly and wins outright. A monthly subscription grants access
     * unless its state is SubscriptionExpired; if the purchase info is null, the comparison null
     * != SubscriptionExpired is true, so access is still granted.
     */
    fun checkProductsAndSubscriptionStates(): Boolean {
        if (bp?.isPurchased("lifetime") == true) {
            editor.putBoolean(HAS_ACCESS, true).commit()
            return true
        }

        if (bp?.isSubscribed("monthly") == true) {
            val detail = bp?.getSubscriptionTransactionDetails("monthly")
            val purchaseInfo = detail?.purchaseInfo
            Log.d(TAG, "onPurchaseHistoryRestored: ${Gson().toJson(purchaseInfo)}")
            if (purchaseInfo?.purchaseData?.purchaseState != PurchaseState.SubscriptionExpired) {
                editor.putBoolean(HAS_ACCESS, true).commit()
                return true
            }
        }

        // Also reached when bp is null, which overwrites an earlier true with false.
        editor.putBoolean(HAS_ACCESS, false).commit()
        return false
    }

    fun hasAccess(): Boolean = prefs.getBoolean(HAS_ACCESS, false)

    /**
     * func is called with the flag whether or not the upgrade dialog is shown, so callers must
     * branch on its argument. A null message uses the default text.
     */
    fun checkAccess(message: String? = null, func: (Boolean) -> Unit) {
        val hasAccess = prefs.getBoolean(HAS_ACCESS, false)
        if (!hasAccess) {
            MaterialAlertDialogBuilder(context)
                .setMessage(
                    message
                        ?: "This is a premium feature. Upgrade now to get full access to Billionaire affirmations."
                )
                .setPositiveButton("Upgrade") { dialog, which ->
                    context.startActivity(
                        Intent(
                            context,
                            UpgradeToPremiumActivity::class.java
                        )
                    )
                }
                .setNegativeButton("Maybe Later") { dialog, which -> }
                .create().show()
        }
        return func(hasAccess)
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Log.d(TAG, "onBillingError: ")
        // The error code and throwable are not shown; every billing error gives the same dialog.
        MaterialAlertDialogBuilder(context)
            .setTitle("Error")
            .setMessage("Purchase was not successful")
            .setPositiveButton("Okay") { dialog, which -> }
            .create().show()
    }

    override fun onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized: init")
        bp?.loadOwnedPurchasesFromGoogle()
    }

    companion object {
        val LICENSE_KEY =
            "YOUR_GOOGLE_PLAY_LICENSE_KEY"
    }
}
