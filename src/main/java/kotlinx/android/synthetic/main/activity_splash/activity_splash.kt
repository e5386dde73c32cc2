package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import com.ixvino.billionaireaffirmations.R
import me.itangqi.waveloadingview.WaveLoadingView

/**
 * The views of activity_splash.xml, looked up by id, as the kotlin-android-extensions plugin gave them
 * (that plugin cannot run in this build).
 */
val Activity.waveLoadingView: WaveLoadingView
    get() = findViewById(R.id.waveLoadingView)
