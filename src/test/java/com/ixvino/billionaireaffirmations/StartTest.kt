/*
 * Checks where the splash screen leads. On a first run it opens the welcome intro, whose
 * get-started button goes home. Once the first-run flag is cleared it goes straight home. It does
 * not extend AppTest, so no database or server setup runs before these tests.
 */
package com.ixvino.billionaireaffirmations

import android.content.Intent

import com.ixvino.billionaireaffirmations.ui.preferences.DefaultPreferences

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Builds the splash, waits up to 8000 ms for it to finish, and returns the intent it started.
     */
    private fun nextScreenAfterSplash(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash's timer thread starts the next screen and then finishes.
        waitUntil(8000) { splash.isFinishing }
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun firstRunGoesThroughTheWelcomeIntroToHome() {
        val intro = nextScreenAfterSplash()
        assertEquals(WelcomeIntroActivity::class.java.name, intro.component!!.className)

        val welcome = Robolectric.buildActivity(WelcomeIntroActivity::class.java, intro).setup().get()
        // The get-started button must lead to the home screen.
        welcome.findViewById<android.view.View>(R.id.btn_get_started).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    @Test
    fun laterRunsGoStraightHome() {
        // The flag is cleared before the splash is built, so the splash reads it as a later run.
        DefaultPreferences(RuntimeEnvironment.getApplication()).setFirstTime(false)
        assertEquals(HomeActivity::class.java.name, nextScreenAfterSplash().component!!.className)
    }
}
