package kotlinx.android.synthetic.main.row_remainder_time.view

import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.ixvino.billionaireaffirmations.R

/**
 * The views of row_remainder_time.xml, looked up by id, as the kotlin-android-extensions plugin gave them
 * (that plugin cannot run in this build).
 */
val View.txt_notification_time: TextView
    get() = findViewById(R.id.txt_notification_time)

val View.txt_next_notification_datetime: TextView
    get() = findViewById(R.id.txt_next_notification_datetime)

val View.txt_playlist_title: TextView
    get() = findViewById(R.id.txt_playlist_title)

val View.txt_status: Switch
    get() = findViewById(R.id.txt_status)

val View.btn_remainder_delete: ImageView
    get() = findViewById(R.id.btn_remainder_delete)
