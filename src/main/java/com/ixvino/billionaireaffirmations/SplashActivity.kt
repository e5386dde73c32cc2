/*
 * Shows a full-screen splash with a wave animation, then after animationDuration routes first-run
 * users to the welcome intro and everyone else to the home screen, closing itself.
 */
package com.ixvino.billionaireaffirmations

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.ixvino.billionaireaffirmations.ui.preferences.DefaultPreferences

import java.util.Timer

import kotlin.concurrent.schedule

import kotlinx.android.synthetic.main.activity_splash.*

import me.itangqi.waveloadingview.WaveLoadingView

class SplashActivity : AppCompatActivity() {

    /**
     * One value sets both the wave animation's duration and the delay before navigating, in
     * milliseconds.
     */
    val animationDuration : Long = 3000
    /**
     * The false argument makes this a non-daemon timer thread.
     */
    private val timer = Timer("GoToWelcomeScreen", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On Lollipop and later, lets the window draw the status bar background and makes it
        // transparent so the splash shows beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // Lays the content out under the status bar while keeping insets stable, matching the
            // transparent bar set above.
            val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = uiOptions
        }

        setContentView(R.layout.activity_splash)

        waveLoadingView.setShapeType(WaveLoadingView.ShapeType.RECTANGLE)

        waveLoadingView.progressValue = 80
        waveLoadingView.setAmplitudeRatio(60)
        waveLoadingView.waveColor = Color.WHITE
        waveLoadingView.setAnimDuration(animationDuration)

        waveLoadingView.pauseAnimation()
        waveLoadingView.resumeAnimation()
        waveLoadingView.cancelAnimation()
        waveLoadingView.startAnimation()

        // Runs on the timer's own thread, not the main thread; finish() keeps back from returning
        // here. First-run users see the welcome intro instead of home. Leaving cancels it.
        timer.schedule(animationDuration) {
            if (DefaultPreferences(this@SplashActivity).isFirstTime()) {
                startActivity(Intent(this@SplashActivity, WelcomeIntroActivity::class.java))
            } else {
                startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
            }
            finish()
        }

    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

}
