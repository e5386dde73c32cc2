// Stand-in for inline-activity-result (not served by any registry): starts an intent for a result
// through the activity's result registry and runs the block when it comes back RESULT_OK.
package com.github.florent37.inlineactivityresult.kotlin

import android.app.Activity
import android.content.Intent

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import java.util.concurrent.atomic.AtomicInteger

private val keys = AtomicInteger()

fun FragmentActivity.startForResult(intent: Intent, block: (ActivityResult) -> Unit) {
    lateinit var launcher: ActivityResultLauncher<Intent>
    launcher = activityResultRegistry.register(
        "startForResult#${keys.incrementAndGet()}", ActivityResultContracts.StartActivityForResult()
    ) { result ->
        launcher.unregister()
        if (result.resultCode == Activity.RESULT_OK) block(result)
    }
    launcher.launch(intent)
}

fun Fragment.startForResult(intent: Intent, block: (ActivityResult) -> Unit) =
    requireActivity().startForResult(intent, block)
