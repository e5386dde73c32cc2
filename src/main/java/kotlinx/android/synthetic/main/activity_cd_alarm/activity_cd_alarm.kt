package kotlinx.android.synthetic.main.activity_cd_alarm

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R

/**
 * The views of activity_cd_alarm.xml, looked up by id, as the kotlin-android-extensions plugin gave them
 * (that plugin cannot run in this build).
 */
val Activity.rv_remainder_affirmation: RecyclerView
    get() = findViewById(R.id.rv_remainder_affirmation)

val Activity.txtPlaylistName: TextView
    get() = findViewById(R.id.txtPlaylistName)
