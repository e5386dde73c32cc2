/*
 * Opens the user's email app with a feedback message addressed to the feedback_email string
 * resource, under a subject built from app_name. sendFeedBackv1 shows a chooser, and its message
 * has an empty body. sendFeedBack sends the intent directly and fills the body with app and device
 * details from getPhoneInformation. Neither method changes any state, so they can be called in any
 * order.
 */
package com.ixvino.billionaireaffirmations.ui.feedback

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.ixvino.billionaireaffirmations.R

class FeedbackManager(val context: Context) {

    fun sendFeedBackv1() {
        // Puts the subject and an empty body into the mailto URI as query parameters, on top of
        // the extras set below.
        val uri = Uri.parse("mailto:" + context.getString(R.string.feedback_email)).buildUpon()
            .appendQueryParameter(
                "subject",
                "RE: " + context.getString(R.string.app_name) + " Feedback"
            )
            .appendQueryParameter("body", "")
            .build()
        // ACTION_SENDTO with a mailto URI limits matching apps to those that send messages to an
        // address.
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf<String>(context.getString(R.string.feedback_email)))
        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            "RE: " + context.getString(R.string.app_name) + " Feedback")
        intent.putExtra(Intent.EXTRA_TEXT, "")
        // This replaces the URI built above, so the subject and body query parameters are lost and
        // only the extras carry them.
        intent.data = Uri.parse("mailto:" + context.getString(R.string.feedback_email))
        // The chooser shows every app that handles this intent, under the given title.
        context.startActivity(Intent.createChooser(intent, "Send Feedback Via:"))
    }

    fun sendFeedBack(){
        // With no chooser, startActivity throws ActivityNotFoundException when no app handles
        // mailto; a toast then says so.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:") // only email apps should handle this
        // EXTRA_EMAIL takes an array of addresses, here just the single feedback address.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(context.getString(R.string.feedback_email)))
        intent.putExtra(Intent.EXTRA_SUBJECT, "RE: " + context.getString(R.string.app_name) + " Feedback")
        // The body is only the device details, so the user writes above them.
        intent.putExtra(Intent.EXTRA_TEXT, getPhoneInformation())
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Reports the failure briefly instead of letting the exception end the call.
            Toast.makeText(context, "No email app found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns a block of text made of blank lines, a dashed divider, then lines for the app's
     * versionName and versionCode, the Android release, SDK level, model and manufacturer. The
     * line labelled App Name holds the versionName.
     */
    private fun getPhoneInformation(): String {

        val manager = context.packageManager
        // Looks up this app's own package to read its version fields, asking for no extra data
        // with flags 0.
        val packageinfo = manager.getPackageInfo(context.packageName, 0)

        return "\n\n\n\n-------------- " +
                "\nApp Name : " + packageinfo.versionName +
                "\nApp Version Code : " + packageinfo.versionCode +
                "\nAndroid Version : " + Build.VERSION.RELEASE +
                "\nAndroid SDK : " + Build.VERSION.SDK_INT +
                "\nModel : " + Build.MODEL +
                "\nManufacturer : " + Build.MANUFACTURER + "\n"
    }

}
