/*
 * View extensions for fragment_home's ids. Each read searches the receiver and its descendants
 * only, so call them on the fragment's inflated root or an ancestor of the wanted view, not on
 * another branch.
 */
package kotlinx.android.synthetic.main.fragment_home.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.ixvino.billionaireaffirmations.R

/**
 * The views of fragment_home.xml, looked up by id, as the kotlin-android-extensions plugin gave them
 * (that plugin cannot run in this build).
 */
val View.btn_upgrade: LottieAnimationView
    get() = findViewById(R.id.btn_upgrade)

/**
 * Every read walks the subtree again. A view missing from that subtree makes the non-null getter
 * throw.
 */
val View.btn_more: ImageView
    get() = findViewById(R.id.btn_more)

val View.popupContainer: LinearLayout
    get() = findViewById(R.id.popupContainer)

val View.action_upgrade_popup: TextView
    get() = findViewById(R.id.action_upgrade_popup)

val View.action_tips: TextView
    get() = findViewById(R.id.action_tips)

val View.action_share_app_with_friend: TextView
    get() = findViewById(R.id.action_share_app_with_friend)

val View.action_send_us_your_feedback: TextView
    get() = findViewById(R.id.action_send_us_your_feedback)

val View.action_rate_us_5_star: TextView
    get() = findViewById(R.id.action_rate_us_5_star)

val View.action_set_remainder: TextView
    get() = findViewById(R.id.action_set_remainder)
