package kotlinx.android.synthetic.main.row_my_playlist.view

import android.view.View
import android.widget.TextView
import com.ixvino.billionaireaffirmations.R

/**
 * The views of row_my_playlist.xml, looked up by id, as the kotlin-android-extensions plugin gave them
 * (that plugin cannot run in this build).
 */
val View.txt_playlist_content: TextView
    get() = findViewById(R.id.txt_playlist_content)

val View.affirm_selected: TextView
    get() = findViewById(R.id.affirm_selected)
