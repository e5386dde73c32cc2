/*
 * Shows confirmation, edit and share dialogs for three stored affirmation kinds (Affirmation,
 * MyAffirmation and MyPlaylistAffirmation) and applies what the user chooses. Each public method
 * takes a generic value and branches on its runtime type with `is` checks. A value of any other
 * type gets empty content and no database action. Confirmed writes run on a new background thread,
 * which gets the database singleton, updates or deletes through the matching DAO, then posts a
 * toast back to the UI thread. Affirmation recordings are stored through AffirmationPreferences
 * keyed by id, while the other two kinds keep the recording path in their own path field, which
 * shareAffirmation later reads to attach audio.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.database.MyAffirmation
import com.ixvino.billionaireaffirmations.ui.database.MyPlaylistAffirmation
import com.ixvino.billionaireaffirmations.ui.database.addToCounter
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import java.io.File
import kotlin.concurrent.thread

/**
 * The Activity serves as the Context for inflating views, building dialogs, opening the database
 * and preferences, and for runOnUiThread and startActivity.
 */
class MyAffirmationsManager(val context: Activity) {
    /**
     * Prefills an editable dialog with the item's content. On Save, the edited text is written
     * into the same object and persisted. For an unrecognised type, the field starts empty, and
     * Save writes nothing but still shows "Saved".
     */
    fun <T> editAffirmation(affirmation: T) {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_affirmation_edit, null)
        val editTxtView = dialogView.findViewById<EditText>(R.id.edt_view_affirmation)
        editTxtView.setText(
            when (affirmation) {
                is Affirmation -> affirmation.content
                is MyAffirmation -> affirmation.content
                is MyPlaylistAffirmation -> affirmation.content
                else -> ""
            }
        )

        val alertDialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .setPositiveButton("Save") { dialogInterface: DialogInterface, i: Int ->
                val content = editTxtView.text.toString()
                // Database work runs off the main thread. The text is read from the view before
                // the thread starts, so the worker never touches the EditText.
                thread {
                    val db = BillionaireAffirmationDatabase.getInstance(context)!!

                    // apply changes the passed object in place before handing it to the update
                    // call, so the caller's instance also ends up with the new content.
                    when (affirmation) {
                        is Affirmation -> db.affirmationsDao()
                            .updateAffirmation(affirmation.apply { this.content = content })
                        is MyAffirmation -> db.myAffirmationsDao()
                            .updateMyAffirmation(affirmation.apply { this.content = content })
                        is MyPlaylistAffirmation -> db.myPlaylistAffirmation()
                            .updateMyPlaylistAffirmation(
                                affirmation.apply { this.content = content }
                            )
                    }

                    // Toasts must be shown on the UI thread, so the confirmation is posted back
                    // after the write completes.
                    context.runOnUiThread {
                        Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Cancel", null)

        alertDialog.create().show()
    }

    /**
     * Shows the item's text above an embedded recorder. Saving stores the path of the most recent
     * finished recording for that item.
     */
    fun <T> editRecording(affirmation: T) {
        // Each finished recording overwrites this value, so only the last one is saved. An empty
        // string means nothing has been recorded yet, which the Save check relies on.
        var recordingPath = ""

        val dialogContentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_affirmation_recording_edit, null)

        val txtViewAffirmation = dialogContentView.findViewById<TextView>(R.id.txt_view_affirmation)
        val content = when (affirmation) {
            is Affirmation -> affirmation.content
            is MyAffirmation -> affirmation.content
            is MyPlaylistAffirmation -> affirmation.content
            else -> ""
        }

        txtViewAffirmation.text = content

        val recordingLayout = dialogContentView.findViewById<CoordinatorLayout>(R.id.component_recorder)

        // The recorder is bound to the layout inside this dialog, and its callback is the only
        // thing that fills recordingPath.
        RecordingManager(context, recordingLayout, object : RecordingManagerInterface {
            override fun finishedRecording(path: String) {
                recordingPath = path
            }
        })

        AlertDialog.Builder(context)
            .setView(dialogContentView)
            .setPositiveButton("Save") { dialogInterface: DialogInterface, i: Int ->
                if (recordingPath.isEmpty()) {
                    Toast.makeText(context, "No Recording Found", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                thread {
                    // The database is fetched for every branch, although the Affirmation branch
                    // stores its path in AffirmationPreferences by id instead.
                    val db = BillionaireAffirmationDatabase.getInstance(context)!!

                    when (affirmation) {
                        is Affirmation -> {
                           AffirmationPreferences(context).saveAffirmation(affirmation.id, recordingPath)
                        }
                        is MyAffirmation -> db.myAffirmationsDao()
                            .updateMyAffirmation(affirmation.apply { path = recordingPath })
                        is MyPlaylistAffirmation -> db.myPlaylistAffirmation()
                            .updateMyPlaylistAffirmation(affirmation.apply { path = recordingPath })
                    }

                    context.runOnUiThread {
                        Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show()
                    }
                }

            }
            .setNegativeButton("Cancel", null)
            .create().show()
    }

    /**
     * Asks for confirmation, quoting the item's content in the message, then removes the item on a
     * background thread.
     */
    fun <T> deleteAffirmation(affirmation: T) {
        val content = when (affirmation) {
            is Affirmation -> affirmation.content
            is MyAffirmation -> affirmation.content
            is MyPlaylistAffirmation -> affirmation.content
            else -> ""
        }

        val alertDialog = AlertDialog.Builder(context)
            .setTitle("Delete Affirmation")
            .setMessage("Are you sure you want to delete '$content'")
            .setPositiveButton("Delete") { dialogInterface: DialogInterface, i: Int ->
                thread {
                    val db = BillionaireAffirmationDatabase.getInstance(context)!!
                    when (affirmation) {
                        is Affirmation -> db.affirmationsDao().deleteAffirmation(affirmation)
                        is MyAffirmation -> db.myAffirmationsDao().deleteMyAffirmation(affirmation)
                        is MyPlaylistAffirmation -> {
                            db.myPlaylistAffirmation().deleteMyPlaylistAffirmation(affirmation)
                            // Removing a playlist entry also calls addToCounter with -1 on that
                            // entry's playlist_id, so the playlist's counter drops by one. The two
                            // calls run one after the other on the worker thread.
                            db.myPlaylistDao().addToCounter(affirmation.playlist_id, -1)
                        }
                    }

                    context.runOnUiThread {
                        Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show()
                    }
                }
            }.setNegativeButton("Cancel", null)

        alertDialog.create().show()
    }

    /**
     * Clears only the recording and keeps the item. An Affirmation gets a null saved value in
     * preferences; the other kinds get an empty path, which shareAffirmation treats as having no
     * attachment.
     */
    fun <T> deleteRecording(affirmation: T) {
        val alertDialog = AlertDialog.Builder(context)
            .setTitle("Delete Recording")
            .setMessage("Are you sure you want to delete this Affirmation Recording")
            .setPositiveButton("Delete") { dialogInterface: DialogInterface, i: Int ->
                thread {
                    val db = BillionaireAffirmationDatabase.getInstance(context)!!

                    when (affirmation) {
                        is Affirmation -> {
                            AffirmationPreferences(context).saveAffirmation(affirmation.id, null)
                        }
                        is MyAffirmation -> db.myAffirmationsDao()
                            .updateMyAffirmation(affirmation.apply { this.path = "" })
                        is MyPlaylistAffirmation -> db.myPlaylistAffirmation()
                            .updateMyPlaylistAffirmation(affirmation.apply { this.path = "" })
                    }

                    context.runOnUiThread {
                        Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show()
                    }
                }
            }.setNegativeButton("Cancel", null)

        alertDialog.create().show()
    }

    /**
     * Opens a chooser to share the item's text, followed by a line naming the app with a store
     * link built from this package name. When a recording file is found, it is attached as audio.
     */
    fun <T> shareAffirmation(affirmation: T) {
        // True only for Affirmation instances; it selects the preferences lookup for the recording
        // path below.
        val isMyAffirmation = affirmation is Affirmation

        val content = when (affirmation) {
            is Affirmation -> affirmation.content
            is MyAffirmation -> affirmation.content
            is MyPlaylistAffirmation -> affirmation.content
            else -> ""
        }

        val msg = "$content\n\n " +
                "This is my Affirmation Recorded with ${context.getString(R.string.app_name)} App. " +
                "Download Link: https://play.google.com/store/apps/details?id=${context.packageName}"

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, msg)
        // The same message is sent as both the text and the title extras.
        intent.putExtra(Intent.EXTRA_TITLE, msg)
        intent.type = "text/plain"

        // Affirmation recordings come from preferences by id, and the other two kinds read their
        // path field. Any other type has no attachment.
        val savePath = when {
            isMyAffirmation -> AffirmationPreferences(context).getSavedAffirmationFileName((affirmation as Affirmation).id)
            affirmation is MyAffirmation -> affirmation.path
            affirmation is MyPlaylistAffirmation -> affirmation.path
            else -> null
        }

        // A null or empty path, such as the "" left by deleteRecording, keeps the share as plain
        // text. So does a path whose file no longer exists.
        if (!savePath.isNullOrEmpty()) {
            val iFile = File(savePath)
            if (iFile.exists()) {
                // The authority is the package name plus ".provider" and has to match a
                // FileProvider declared for this app. The content URI lets the receiving app read
                // the file.
                val fileUri = FileProvider.getUriForFile(context, context.packageName + ".provider", iFile)
                intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                intent.type = "audio/*"
            }
        }

        // The read grant is added for every share, including text-only ones that have no stream
        // URI to grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "Share Affirmation..."))
    }
}
