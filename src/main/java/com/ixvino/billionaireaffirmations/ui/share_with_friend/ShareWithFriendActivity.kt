/*
 * Lets the user send a promotional message through several channels, each built from the my_text
 * view plus the app's Play Store link. onCreate computes that link once into playStore and then
 * wires every button. Handlers read my_text at click time, so they use whatever the view shows
 * then. WhatsApp, Messenger and Twitter go through shareImageSocialMedia, which targets one
 * installed package or offers to install it. Email, SMS, the generic share sheet and the clipboard
 * build their own intents or clips, and the toolbar home button closes the activity.
 */
package com.ixvino.billionaireaffirmations.ui.share_with_friend

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.ixvino.billionaireaffirmations.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

class ShareWithFriendActivity : AppCompatActivity() {

    /**
     * Empty until onCreate fills it, so handlers that run after onCreate see the full store URL.
     */
    var playStore: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share_with_friend)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Share"
        // Built from this app's own packageName, so the link points at the listing for whichever
        // package is running.
        playStore = "https://play.google.com/store/apps/details?id=$packageName"

        this.findViewById<CoordinatorLayout>(R.id.btn_share_whatsapp).setOnClickListener { shareButton ->
            //whatsapp
            val shareMsg = this.findViewById<TextView>(R.id.my_text).text.toString() + "\n\n$playStore"
            this.shareImageSocialMedia("WhatsApp", "com.whatsapp", shareMsg)

        }


        // Copies the same text-plus-link message the other buttons send, and the toast appears as
        // soon as setPrimaryClip returns.
        this.findViewById<ExtendedFloatingActionButton>(R.id.btn_share_copy).setOnClickListener { shareButton ->
            val msg = this.findViewById<TextView>(R.id.my_text).text.toString() + "\n\n$playStore"

            val clipboardManager: ClipboardManager =
                    this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData: ClipData = ClipData.newPlainText("share", msg)
            clipboardManager.setPrimaryClip(clipData)

            Toast.makeText(this, "Link Copied to Clipboard", Toast.LENGTH_SHORT).show()
        }


        this.findViewById<CoordinatorLayout>(R.id.btn_share_email).setOnClickListener { shareButton ->
            val msg = this.findViewById<TextView>(R.id.my_text).text.toString()
            // Unlike the other channels, email puts an extra sentence between the view text and
            // the link, joined by a single space.
            val shareMsg = "$msg It works perfectly. Download it and let’s partner up! \n\n${playStore}"

            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:") // only email apps should handle this
            intent.putExtra(Intent.EXTRA_SUBJECT, "This made me think of you!")
            intent.putExtra(
                    Intent.EXTRA_TEXT, "You were the first person I thought of when I discovered this app. " +
                    "$shareMsg"
            )
            // ACTION_SENDTO with mailto: throws ActivityNotFoundException when no app can handle
            // it, and that exception becomes a toast instead of a crash.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show()
            }
        }

        // Plain ACTION_SEND with no explicit chooser, so the system resolves or asks for the
        // target app.
        this.findViewById<CoordinatorLayout>(R.id.btn_share_just).setOnClickListener { shareButton ->
            val shareMsg = this.findViewById<TextView>(R.id.my_text).text.toString() + "\n\n$playStore"

            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareMsg)
            intent.type = "text/plain"
            startActivity(intent)
            return@setOnClickListener
        }

        // The text goes in the sms_body extra, which messaging apps read for SMS, not in
        // EXTRA_TEXT.
        this.findViewById<CoordinatorLayout>(R.id.btn_share_sms).setOnClickListener { shareButton ->
            val msg = this.findViewById<TextView>(R.id.my_text).text.toString()
            val sendMsg = "$msg\n\n$playStore"

            val intent = Intent(Intent.ACTION_VIEW)
            intent.putExtra("sms_body", sendMsg)
            // Only the MIME type selects the messaging app, since no data URI is set; if nothing
            // matches, startActivity throws and the catch shows a toast.
            intent.type = "vnd.android-dir/mms-sms"

            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "No messaging app found", Toast.LENGTH_SHORT).show()
            }
        }

        this.findViewById<CoordinatorLayout>(R.id.btn_share_messager).setOnClickListener { shareButton ->
            val shareMsg = this.findViewById<TextView>(R.id.my_text).text.toString() + "\n\n$playStore"

            // If Messenger has no launch intent, the user gets the install dialog instead.
            this.shareImageSocialMedia("Messenger", "com.facebook.orca", shareMsg)
        }

        this.findViewById<CoordinatorLayout>(R.id.btn_share_twitter).setOnClickListener { shareButton ->
            val shareMsg = this.findViewById<TextView>(R.id.my_text).text.toString() + "\n\n$playStore"

            this.shareImageSocialMedia("Twitter", "com.twitter.android", shareMsg)
        }

    }


    /**
     * Builds a separate invite message from the app_name string and the store link and shows a
     * chooser titled "Share App via:"; the view argument is never read.
     */
    fun inviteFriendAction(view: View) {
        val sendMsg = "I Use ${getString(R.string.app_name)} to have a Billionaire\'s Mindset, Check it our now and you will 2. \n\nDownload " +
                "it now from: \n$playStore"

        val share = Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " App");
        share.putExtra(Intent.EXTRA_TEXT, sendMsg);
        startActivity(Intent.createChooser(share, "Share App via:"))

    }


    /**
     * Sends msg as plain text straight to the app named by appPackageName. If that app cannot be
     * launched, it offers the app's Play Store page instead. appName only appears in the dialog
     * text.
     */
    fun shareImageSocialMedia(appName: String, appPackageName: String, msg: String) {

        // Returns null when the package is not installed or has no launchable activity; the launch
        // intent is used only for this check.
        val launchIntent: Intent? = packageManager.getLaunchIntentForPackage(appPackageName)

        if (launchIntent != null) {
            val intent: Intent = Intent()
            intent.action = Intent.ACTION_SEND
            // Limiting the intent to this package sends it straight to that app with no chooser.
            intent.setPackage(appPackageName)
            intent.putExtra(Intent.EXTRA_TEXT, msg)
            intent.type = "text/plain"
            startActivity(intent)
        } else {
            MaterialAlertDialogBuilder(this)
                .setTitle("$appName not installed")
                .setMessage(
                    "You don\'t have $appName " +
                            "installed on your device. Tap \'Continue\' to install app from the Google Play Store"
                )
                .setPositiveButton("Continue") { _, _ ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.data = Uri.parse(
                        "https://play.google.com/store/apps/details?id=$appPackageName"
                    )
                    startActivity(intent)
                }
                .setNegativeButton("Cancel", null)
                .create()
                .show()
        }

    }


    /**
     * Home finishes the activity, then still falls through to super and returns its result rather
     * than true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
