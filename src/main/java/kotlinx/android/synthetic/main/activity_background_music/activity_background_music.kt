/*
 * Extension properties on Activity for the background-music screen's ids. Each read calls
 * findViewById again and keeps no reference. The result is cast to the declared type.
 */
package kotlinx.android.synthetic.main.activity_background_music

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.ixvino.billionaireaffirmations.R

/**
 * The views of activity_background_music.xml, looked up by id, as the kotlin-android-extensions plugin gave them
 * (that plugin cannot run in this build).
 */
val Activity.rv_background_music: RecyclerView
    get() = findViewById(R.id.rv_background_music)

/**
 * Read these only after this layout is set as the content view. When the id is absent,
 * findViewById gives null and the non-null property throws on read.
 */
val Activity.container_player_title: TextView
    get() = findViewById(R.id.container_player_title)

val Activity.container_player_play: ImageView
    get() = findViewById(R.id.container_player_play)

val Activity.container_player_pause: ImageView
    get() = findViewById(R.id.container_player_pause)

val Activity.container_player_stop: ImageView
    get() = findViewById(R.id.container_player_stop)

val Activity.player_container: LinearLayout
    get() = findViewById(R.id.player_container)

val Activity.btn_upload_from_phone: MaterialButton
    get() = findViewById(R.id.btn_upload_from_phone)

val Activity.progress_bar_background_music: ProgressBar
    get() = findViewById(R.id.progress_bar_background_music)
