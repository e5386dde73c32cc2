package kotlinx.android.synthetic.main.activity_back_up_and_restore

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.ixvino.billionaireaffirmations.R

/**
 * The views of activity_back_up_and_restore.xml, looked up by id, as the kotlin-android-extensions plugin gave them
 * (that plugin cannot run in this build).
 */
val Activity.btn_backup_cloud_action: MaterialButton
    get() = findViewById(R.id.btn_backup_cloud_action)

val Activity.noBackupsFound: TextView
    get() = findViewById(R.id.noBackupsFound)

val Activity.progressBar: ProgressBar
    get() = findViewById(R.id.progressBar)

val Activity.rv_backup: RecyclerView
    get() = findViewById(R.id.rv_backup)

val Activity.txt_next_backup_date: TextView
    get() = findViewById(R.id.txt_next_backup_date)
