package kotlinx.android.synthetic.main.row_remainder_affirmation.view

import android.view.View
import android.widget.TextView
import com.ixvino.billionaireaffirmations.R

/**
 * The views of row_remainder_affirmation.xml, looked up by id, as the kotlin-android-extensions plugin gave them
 * (that plugin cannot run in this build).
 */
val View.txt_my_affirmation_content: TextView
    get() = findViewById(R.id.txt_my_affirmation_content)

val View.txt_my_affirmation_tags: TextView
    get() = findViewById(R.id.txt_my_affirmation_tags)
