/*
 * Activity extension properties for the scrolls player layout. Each read repeats findViewById and
 * returns that view with a cast to the declared widget type.
 */
package kotlinx.android.synthetic.main.activity_new_scrolls_player

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixvino.billionaireaffirmations.R
import com.mikhaellopez.circularprogressbar.CircularProgressBar

/**
 * The views of activity_new_scrolls_player.xml, looked up by id, as the kotlin-android-extensions plugin gave them
 * (that plugin cannot run in this build).
 */
val Activity.affirmation_play: ImageView
    get() = findViewById(R.id.affirmation_play)

val Activity.affirmation_pause: ImageView
    get() = findViewById(R.id.affirmation_pause)

val Activity.affirmation_stop: ImageView
    get() = findViewById(R.id.affirmation_stop)

val Activity.affirmation_next: ImageView
    get() = findViewById(R.id.affirmation_next)

val Activity.affirmation_previous: ImageView
    get() = findViewById(R.id.affirmation_previous)

val Activity.scroll_player_banner: LinearLayout
    get() = findViewById(R.id.scroll_player_banner)

val Activity.scroll_picture: ImageView
    get() = findViewById(R.id.scroll_picture)

/**
 * The element with this id must be the CircularProgressBar library view or a subclass of it.
 * Otherwise the cast at the read throws ClassCastException.
 */
val Activity.circularProgressBar: CircularProgressBar
    get() = findViewById(R.id.circularProgressBar)
