/*
 * Covers the account tab and the backup screen: signing in, the counters and sign-out, retrying
 * when the server is down, the premium gate on backups, and a full backup and restore round trip.
 * Sign-in is simulated by answering the activity request that the sign-in button starts, so no
 * real sign-in service takes part. The backup tests store the same account as the default
 * signed-in account through the sign-in library's Storage before the backup screen opens. They
 * then check both the files and the Default preferences after restoring.
 */
package com.ixvino.billionaireaffirmations

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.ui.BASE_URL
import com.ixvino.billionaireaffirmations.ui.backup_and_restore.BackUpAndRestoreActivity
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import com.ixvino.billionaireaffirmations.ui.preferences.DefaultPreferences
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.Storage

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

import java.io.File

@RunWith(RobolectricTestRunner::class)
class MeAndBackupTest : AppTest() {

    /** The account that the sign-in service hands back, with a photo as most have. */
    private val account = GoogleSignInAccount.zab(
        "42", null, "saver@example.com", "Sam Saver", "Sam", "Saver", Uri.parse(BASE_URL + "files/category_1.png"),
        Long.MAX_VALUE / 1000, "saver", emptySet()
    )

    /**
     * Opens the home screen on the account tab and returns the activity once the sign-in button is
     * on screen.
     */
    private fun meTab() = launchHome().showTab(R.id.navigation_me, R.id.sign_in_button)

    /** Signs in as the sign-in service would answer the app's request. */
    private fun signIn(home: HomeActivity) {
        // The click goes to the first child inside the sign-in button's view group.
        home.findViewById<ViewGroup>(R.id.sign_in_button).getChildAt(0).performClick()
        val request = shadowOf(home).nextStartedActivityForResult.intent
        // The result answers the exact intent that was started, and the account goes under the
        // extra key the sign-in library reads from a result.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
    }

    private fun HomeActivity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun signingInSendsTheAccountShowsItsCountersAndSignsOut() {
        // One saved recording is stored before launch, so the recordings counter has a known value
        // of 1.
        AffirmationPreferences(app).saveAffirmation("1", recording("one.wav"))
        val home = meTab()
        assertTrue(home.shows(R.id.container_account_not_logged_in))
        signIn(home)
        waitUntil { home.shows(R.id.container_account_logged_in) }
        assertEquals("saver@example.com", home.findViewById<TextView>(R.id.account_email).text.toString())
        assertEquals("Sam Saver", home.findViewById<TextView>(R.id.account_name).text.toString())
        assertEquals("1", home.findViewById<TextView>(R.id.number_of_recordings).text.toString())
        // The reminders counter is awaited rather than read at once, and must reach 0 with no
        // reminders set.
        waitUntil { home.findViewById<TextView>(R.id.number_of_remainders).text.toString() == "0" }

        home.findViewById<View>(R.id.sign_out_button).performClick()
        waitUntil { home.shows(R.id.container_account_not_logged_in) }
    }

    @Test
    fun anUnreachableServerOffersToTryAgain() {
        TestServer.stop()
        val home = meTab()
        signIn(home)
        // With the server stopped, sending the account raises a retry dialog while the logged-in
        // view stays hidden; after a restart, the positive button repeats the request and
        // succeeds.
        val retry = awaitDialogWith("No Internet Connection")
        assertFalse(home.shows(R.id.container_account_logged_in))
        TestServer.start()
        retry.press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { home.shows(R.id.container_account_logged_in) }
    }

    @Test
    fun anAnswerAfterLeavingTheTabChangesNothing() {
        // The home tab is shown while the sign-in answer is still outstanding, and idling
        // afterwards must raise nothing.
        fakeServer().use {
            val home = meTab()
            signIn(home)
            home.showTab(R.id.navigation_home, R.id.rv_home_categories)
        }
        idleAWhile()
    }

    @Test
    fun theBackupCardIsPremium() {
        val home = meTab()
        home.findViewById<View>(R.id.card_backup_and_restore).performClick()
        // Without paid access the card shows an upsell dialog, and dismissing it must not open the
        // backup screen; after setPaid the same click opens it.
        dialogWith("back up your recordings and affirmations").press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(startedScreens(home).contains(BackUpAndRestoreActivity::class.java.name))
        setPaid()
        home.findViewById<View>(R.id.card_backup_and_restore).performClick()
        assertTrue(startedScreens(home).contains(BackUpAndRestoreActivity::class.java.name))
    }

    @Test
    fun aBackupGoesToDriveIsListedAndRestoresTheRecordingsAndSettings() {
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN)
        // Writes the background volume straight into the Default preferences, so one value is in
        // place at backup time and another before the restore.
        fun volume(value: Int) = app.getSharedPreferences("Default", 0).edit().putInt(DefaultPreferences.KEY_BACKGROUND_MUSIC_VOL, value).commit()
        volume(30)
        val voice = File(app.getExternalFilesDir(null), "Affirmations/kept.wav")
        val screen = Robolectric.buildActivity(BackUpAndRestoreActivity::class.java).setup().get()
        // The recording is written after the screen opens, and with no earlier backups the empty
        // state must appear.
        voice.writeText("my own voice")
        waitUntil { screen.findViewById<View>(R.id.noBackupsFound).visibility == View.VISIBLE }

        screen.findViewById<View>(R.id.btn_backup_cloud_action).performClick()
        awaitDialogWith("Backup Successful").press(DialogInterface.BUTTON_POSITIVE)
        // A successful backup sets the next backup date to tomorrow; only the calendar dates are
        // compared, so the time of day does not matter.
        assertEquals(DateTime.now().plusDays(1).toLocalDate(), DefaultPreferences(app).getNextBackupDate()!!.toLocalDate())
        val backups = screen.findViewById<RecyclerView>(R.id.rv_backup)
        waitUntil { backups.adapter!!.itemCount == 1 }

        // Deleting the file and raising the volume to 80 lets the restore be seen bringing back
        // both the recording's content and the volume of 30.
        voice.delete()
        volume(80)
        backups.rows()[0].findViewById<View>(R.id.backup_restore_btn).performClick()
        val restored = awaitDialogWith("Restoration Successful")
        assertEquals("my own voice", voice.readText())
        restored.press(DialogInterface.BUTTON_POSITIVE)
        // Confirming the restore starts the splash screen and kills the current process, which
        // Robolectric records instead of ending the test.
        assertEquals(SplashActivity::class.java.name, shadowOf(screen).nextStartedActivity.className())
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertEquals(30, DefaultPreferences(app).getVolumeProgress(DefaultPreferences.KEY_BACKGROUND_MUSIC_VOL))
        // The next backup date set by the backup is still there after the restore.
        assertEquals(DateTime.now().plusDays(1).toLocalDate(), DefaultPreferences(app).getNextBackupDate()!!.toLocalDate())
    }

    @Test
    fun aFailedUploadSaysSo() {
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN)
        // With this preset folder id the upload is expected to fail and be reported by a toast
        // rather than the success dialog.
        app.getSharedPreferences("Default", 0).edit().putString("drive_backup_folder_id", "deleted").commit()
        val screen = Robolectric.buildActivity(BackUpAndRestoreActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.btn_backup_cloud_action).performClick()
        waitUntil { lastToast() == "Could not upload the backup to drive" }
    }
}
