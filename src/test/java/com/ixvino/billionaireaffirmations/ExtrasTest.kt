/*
 * Drives three secondary screens under Robolectric: the premium upgrade screen, the tips list and
 * the share-with-friend screen. Each screen is built with buildActivity(...).setup(), so it is
 * resumed before its views are clicked. Results are read back through Robolectric shadows: the
 * next started activity's intent and the system clipboard, plus the dialog and toast helpers
 * inherited from AppTest. The sharing test depends on order, because checkActivities(true) is
 * switched on only after the success cases; from then on, launches that no installed app resolves
 * fail instead of being recorded.
 */
package com.ixvino.billionaireaffirmations

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.billionaireaffirmations.ui.share_with_friend.ShareWithFriendActivity
import com.ixvino.billionaireaffirmations.ui.tips.TipsActivity
import com.ixvino.billionaireaffirmations.ui.upgrade.UpgradeToPremiumActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExtrasTest : AppTest() {

    @Test
    fun upgradeOffersBothPlansAndTheStoreLeavesItUnpaid() {
        val screen = Robolectric.buildActivity(UpgradeToPremiumActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.card_monthly).visibility)
        screen.findViewById<View>(R.id.card_monthly).performClick()
        screen.findViewById<View>(R.id.card_lifetime).performClick()
        waitUntil { true }
        // Picking either plan must not grant paid access in the test environment, and the upgrade
        // screen must stay open rather than finish.
        assertFalse(PaymentPreferences(app).hasAccess())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun tipsAreListedAndRatingOpensTheStorePage() {
        val screen = Robolectric.buildActivity(TipsActivity::class.java).setup().get()
        // The tips list is expected to hold exactly six rows, so changing the set of tips means
        // changing this count.
        assertEquals(6, screen.findViewById<RecyclerView>(R.id.rv_tips).adapter!!.itemCount)
        screen.findViewById<View>(R.id.btn_ask_for_rating).performClick()
        // The rating button starts an intent whose data ends with the app's own package id, so the
        // check holds for whatever package the build uses.
        assertTrue(shadowOf(screen).nextStartedActivity.dataString!!.endsWith("id=${app.packageName}"))
    }

    @Test
    fun sharingWithAFriendSendsCopiesMailsOrOffersTheMissingApp() {
        val screen = Robolectric.buildActivity(ShareWithFriendActivity::class.java).setup().get()
        val link = "https://play.google.com/store/apps/details?id=${app.packageName}"
        screen.findViewById<View>(R.id.btn_share_just).performClick()
        // The plain share puts the store link at the end of EXTRA_TEXT, after any leading message;
        // the copy button must leave the same ending on the clipboard.
        assertTrue(shadowOf(screen).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link))
        screen.findViewById<View>(R.id.btn_share_copy).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.endsWith(link))
        screen.findViewById<View>(R.id.btn_share_email).performClick()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(screen).nextStartedActivity.action)

        screen.findViewById<View>(R.id.btn_share_whatsapp).performClick()
        // When that messaging app is not installed, the screen offers to get it, and the positive
        // button opens a store page for its package id.
        dialogWith("WhatsApp not installed").press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(shadowOf(screen).nextStartedActivity.dataString!!.endsWith("id=com.whatsapp"))

        // The invite entry is found by its visible text among every view under the window, not by
        // an id.
        allViews(screen.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == "Invite a friend" }.performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).nextStartedActivity.action)

        // From here on, Robolectric refuses launches that nothing resolves, so the SMS and email
        // buttons take their not-found branches and show toasts.
        shadowOf(app).checkActivities(true)
        screen.findViewById<View>(R.id.btn_share_sms).performClick()
        assertEquals("No messaging app found", lastToast())
        screen.findViewById<View>(R.id.btn_share_email).performClick()
        assertEquals("No email app found", lastToast())
    }
}
