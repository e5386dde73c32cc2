package kotlinx.android.synthetic.main.row_my_affirmation.view

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.ixvino.billionaireaffirmations.R

/**
 * The views of row_my_affirmation.xml, looked up by id, as the kotlin-android-extensions plugin gave them
 * (that plugin cannot run in this build).
 */
val View.affirm_selected: CheckBox
    get() = findViewById(R.id.affirm_selected)

val View.more_options: ImageView
    get() = findViewById(R.id.more_options)

val View.txt_my_affirmation_content: TextView
    get() = findViewById(R.id.txt_my_affirmation_content)

val View.txt_my_affirmation_tags: TextView
    get() = findViewById(R.id.txt_my_affirmation_tags)
