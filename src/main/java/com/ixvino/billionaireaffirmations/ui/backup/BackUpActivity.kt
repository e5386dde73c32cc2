/*
 * Uploads the app's SQLite database file to Google Drive for the last signed-in Google account.
 * onCreate builds the Drive helper once, and backUp starts each upload. If no backup folder id is
 * stored in DefaultPreferences, createFolder makes the folder and saves its id before calling
 * uploadFile; otherwise backUp calls uploadFile straight away. The preferences keep the folder id
 * and the latest uploaded file id across calls and launches. Any Drive failure is logged and shown
 * to the user as a short toast.
 */
package com.ixvino.billionaireaffirmations.ui.backup

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ammarptn.gdriverest.DriveServiceHelper
import com.ammarptn.gdriverest.GoogleDriveFileHolder
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.preferences.DefaultPreferences
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson

class BackUpActivity : AppCompatActivity() {

    private lateinit var PREF: DefaultPreferences
    private lateinit var mDriveServiceHelper: DriveServiceHelper
    val DRIVE_BACKUP_FOLDER = "Billionaire Affirmations Backup"
    /**
     * Preference key for the Drive folder id; whether it is present decides whether backUp creates
     * a folder before uploading.
     */
    val DRIVE_BACKUP_FOLDER_ID = "drive_backup_folder_id"
    /**
     * Preference key for the id of the most recently uploaded backup file.
     */
    val DRIVE_BACKUP_FILE_ID = "drive_backup_file_id"
    private val TAG = "BackUpActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_up)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Backup and Restore"
        PREF = DefaultPreferences(this@BackUpActivity)
        // Built from the account returned by GoogleSignIn.getLastSignedInAccount, so uploads go to
        // whichever account signed in last.
        mDriveServiceHelper = DriveServiceHelper(
            DriveServiceHelper.getGoogleDriveService(
                applicationContext,
                GoogleSignIn.getLastSignedInAccount(applicationContext),
                "Billionaire Affirmation"
            )
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The View parameter matches the signature of a layout click handler and is not read.
     */
    fun backUp(view: View) {
        // A folder is created only when no folder id is stored, so later backups reuse the same
        // folder.
        if (PREF.prefs.getString(DRIVE_BACKUP_FOLDER_ID, null) == null)
            createFolder()
        else
            uploadFile()
    }

    private fun createFolder() {
        mDriveServiceHelper.createFolder(DRIVE_BACKUP_FOLDER, null)
            .addOnSuccessListener(object : OnSuccessListener<GoogleDriveFileHolder> {
                override
                fun onSuccess(googleDriveFileHolder: GoogleDriveFileHolder) {
                    // The id is saved before uploadFile runs because uploadFile reads the parent
                    // folder id back from preferences.
                    PREF.editor.putString(DRIVE_BACKUP_FOLDER_ID, googleDriveFileHolder.id)
                        .commit()
                    uploadFile()
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override
                fun onFailure(e: Exception) {
                    Log.d(TAG, "onFailure: " + e.message)
                    // No id is stored on this path, so the next backUp tries to create the folder
                    // again.
                    Toast.makeText(this@BackUpActivity, "Could not upload the backup to drive", Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun uploadFile() {
        // The app's database holds its affirmations, playlists and reminders.
        val localFileDirectory = getDatabasePath("BillionaireAffirmationsApp")
        mDriveServiceHelper.uploadFile(
            localFileDirectory,
            "application/x-sqlite3",
            PREF.prefs.getString(DRIVE_BACKUP_FOLDER_ID, null)
        ).addOnSuccessListener(object : OnSuccessListener<GoogleDriveFileHolder> {
            override
            fun onSuccess(googleDriveFileHolder: GoogleDriveFileHolder) {
                // Each successful upload overwrites the stored file id, so it always points to the
                // latest upload.
                PREF.editor.putString(DRIVE_BACKUP_FILE_ID, googleDriveFileHolder.id).commit()
                Log.d(TAG, "onSuccess: " + Gson().toJson(googleDriveFileHolder))
            }
        })
            .addOnFailureListener(object : OnFailureListener {
                override
                fun onFailure(e: Exception) {
                    // The folder id stays stored, so a retry skips folder creation and only
                    // repeats the upload.
                    Log.d(TAG, "onFailure: " + e.message)
                    Toast.makeText(this@BackUpActivity, "Could not upload the backup to drive", Toast.LENGTH_SHORT).show()
                }
            })
    }

    fun restore(view: View) {

    }
}
