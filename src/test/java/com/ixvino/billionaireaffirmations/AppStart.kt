package com.ixvino.billionaireaffirmations

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: launches SplashActivity as the host would, with the server stand-in running,
 * follows it to the screen it opens and prints that screen's texts. Left out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        TestServer.start()
        startProviders()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil(8000) { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        val activityClass = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        val screen = Robolectric.buildActivity(activityClass, next).setup().get()
        println("Screen: ${activityClass.simpleName}")
        printTexts(screen.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
