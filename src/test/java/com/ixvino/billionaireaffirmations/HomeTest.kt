/*
 * Exercises the home screen: first-run seeding of the local database, tab switching, the backup
 * reminder, the rating prompts, the category list loaded from the test server, the quote slider
 * and the overflow popup. Each test starts HomeActivity through launchHome() from AppTest. Because
 * the database and network results arrive later than the launch, each test then waits on
 * conditions rather than asserting at once. Server behaviour is set per test with
 * TestServer.stop()/start() and fakeServer, so the same screen is checked for a good answer, no
 * answer, a malformed answer and an answer that arrives after the screen is gone.
 */
package com.ixvino.billionaireaffirmations

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.ui.backup_and_restore.BackUpAndRestoreActivity
import com.ixvino.billionaireaffirmations.ui.home.categories.CategoriesActivity
import com.ixvino.billionaireaffirmations.ui.preferences.DefaultPreferences
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.ixvino.billionaireaffirmations.ui.share_with_friend.ShareWithFriendActivity
import com.ixvino.billionaireaffirmations.ui.tips.TipsActivity
import com.ixvino.billionaireaffirmations.ui.upgrade.UpgradeToPremiumActivity
import com.smarteist.autoimageslider.SliderView

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    /**
     * Looks the category list up again on every call, so each wait sees the adapter the screen
     * currently holds.
     */
    private fun categories(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.rv_home_categories)

    @Test
    fun homeSeedsTheFirstRunAndSwitchesTabs() {
        // Creates the app's named database file with a preset user version before launch, so
        // first-run seeding has to work against an existing file.
        app.openOrCreateDatabase("BillionaireAffirmationsApp", 0, null).apply { version = 22 }.close()
        val home = launchHome()
        // Seeding counts as done once seven tags and exactly one notification are stored; the
        // first-run flag must then be cleared and no paid access granted.
        waitUntil { io { db.tagsDao().tagsList.size == 7 && db.notificationsDao().notificationList!!.size == 1 } }
        assertFalse(DefaultPreferences(app).isFirstTime())
        assertEquals("Business", io { db.tagsDao().tagsList.first { it.id == 1 }.content })
        assertFalse(PaymentPreferences(app).hasAccess())
        assertEquals(View.GONE, home.findViewById<View>(R.id.homePlayerContainer).visibility)

        // Each bottom-navigation item is paired with a view that only its tab shows, so showTab
        // can confirm the switch; the home tab comes last to end where the test began.
        mapOf(
            R.id.navigation_my_affirmations to R.id.rv_added_affirmations,
            R.id.navigation_reminders to R.id.rv_morning_remainder,
            R.id.navigation_me to R.id.sign_in_button,
            R.id.navigation_home to R.id.rv_home_categories
        ).forEach { (tab, view) -> home.showTab(tab, view) }
    }

    @Test
    fun aPassedBackupDateRaisesTheAlertThatOpensBackup() {
        // Saving null clears the stored date, and the getter then reports null.
        DefaultPreferences(app).saveNextBackupDate(null)
        assertNull(DefaultPreferences(app).getNextBackupDate())
        // A date one day in the past makes the launch raise the backup alert, and its positive
        // button opens the backup screen.
        DefaultPreferences(app).saveNextBackupDate(DateTime.now().minusDays(1))
        val home = launchHome()
        dialogWith("BackUp Alert!").press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(startedScreens(home).contains(BackUpAndRestoreActivity::class.java.name))
    }

    @Test
    fun everyThirdOpeningPromptsForARatingAndLeavingAsksFirst() {
        // Presetting the counter to 2 makes this launch the third counted opening, which the test
        // expects to show the rating prompt.
        app.getSharedPreferences("Ratings", 0).edit().putInt("home_counter", 2).commit()
        val home = launchHome()
        dialogWith("Enjoying the app?")

        // Back does not close the screen at once; it opens a confirmation, and only that dialog's
        // neutral button lets the activity finish.
        home.onBackPressed()
        assertFalse(home.isFinishing)
        dialogWith("Before you go").press(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(home.isFinishing)
    }

    @Test
    fun categoriesComeFromTheServerAndOpenTheirScreen() {
        val home = launchHome()
        // The test server's list holds four categories; the first row opens CategoriesActivity
        // with the category carried as a string extra that contains its name.
        waitUntil { categories(home).adapter!!.itemCount == 4 }
        categories(home).rows()[0].performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(CategoriesActivity::class.java.name, opened.className())
        assertTrue(opened.getStringExtra("category")!!.contains("Wealth Affirmations"))
    }

    @Test
    fun aFailedDownloadShowsRetryThatLoadsOnceTheServerIsBack() {
        // With the server down the download fails and the failure layout is shown; after a
        // restart, try again must load all four rows and hide that layout.
        TestServer.stop()
        val home = launchHome()
        val failure = home.findViewById<View>(R.id.connection_failure_layout)
        waitUntil { failure.visibility == View.VISIBLE }
        TestServer.start()
        home.findViewById<View>(R.id.try_again_btn).performClick()
        waitUntil { categories(home).adapter!!.itemCount == 4 }
        assertEquals(View.GONE, failure.visibility)
    }

    @Test
    fun anAnswerThatIsNoListOrComesAfterLeavingIsAFailure() {
        // An HTML body where a list is expected must end in the same failure layout as no
        // connection.
        fakeServer("<html>Service Unavailable</html>").use {
            val home = launchHome()
            waitUntil { home.findViewById<View>(R.id.connection_failure_layout).visibility == View.VISIBLE }
        }
        // The activity is taken through its whole lifecycle before any answer can be handled, and
        // the test only requires that idling afterwards raises nothing.
        fakeServer().use { Robolectric.buildActivity(HomeActivity::class.java).setup().pause().stop().destroy() }
        idleAWhile()
    }

    @Test
    fun theQuoteSliderCyclesAndItsButtonsRateAndOpenUpgrade() {
        val home = launchHome()
        val slider = home.findViewById<SliderView>(R.id.imageSlider)
        val last = slider.adapter!!.count - 1
        // Five seconds of main-looper time are expected to move the slider on by exactly one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1, slider.currentItem)
        // Page 5 is the page whose Rate Us button is clicked, and the isShown filter limits the
        // search to a view that is actually on screen.
        slider.currentItem = 5
        shadowOf(Looper.getMainLooper()).idle()
        allViews(slider).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == "Rate Us" }.performClick()
        assertEquals("Rating Initiated", lastToast())
        // The last page, taken from the adapter count minus one, carries the Go Pro button that
        // opens the upgrade screen.
        slider.currentItem = last
        shadowOf(Looper.getMainLooper()).idle()
        allViews(slider).filterIsInstance<TextView>().first { it.text.toString() == "Go Pro" }.performClick()
        assertTrue(startedScreens(home).contains(UpgradeToPremiumActivity::class.java.name))
    }

    @Test
    fun thePopupMenuLeadsToEachAction() {
        val home = launchHome()
        val expected = mapOf(
            R.id.action_upgrade_popup to UpgradeToPremiumActivity::class.java.name,
            R.id.action_tips to TipsActivity::class.java.name,
            R.id.action_share_app_with_friend to ShareWithFriendActivity::class.java.name
        )
        // The popup must be reopened with btn_more before each action, and every action must hide
        // popupContainer again after starting its screen.
        expected.forEach { (action, screen) ->
            home.findViewById<View>(R.id.btn_more).performClick()
            home.findViewById<View>(action).performClick()
            assertEquals(screen, shadowOf(home).nextStartedActivity.className())
            assertEquals(View.GONE, home.findViewById<View>(R.id.popupContainer).visibility)
        }
        home.findViewById<View>(R.id.btn_more).performClick()
        home.findViewById<View>(R.id.action_send_us_your_feedback).performClick()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(home).nextStartedActivity.action)
        home.findViewById<View>(R.id.btn_more).performClick()
        home.findViewById<View>(R.id.action_rate_us_5_star).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).nextStartedActivity.action)
        home.findViewById<View>(R.id.btn_more).performClick()
        home.findViewById<View>(R.id.action_set_remainder).performClick()
        // The reminder action opens a dialog rather than an activity, so the dialog is checked for
        // its time spinner.
        assertNotNull(latestDialog().findViewById<View>(R.id.spinner_remainder_time))

        // Once unresolved intents are refused, the feedback action falls back to a toast instead
        // of starting a mail app.
        shadowOf(app).checkActivities(true)
        home.findViewById<View>(R.id.btn_more).performClick()
        home.findViewById<View>(R.id.action_send_us_your_feedback).performClick()
        assertEquals("No email app found", lastToast())
    }
}
