/*
 * Backs up the app's affirmation files, databases and shared preferences as one AES-encrypted zip,
 * uploads it to Google Drive and lists the user's backups from the server so that any of them can
 * be restored. onCreate works out the three folder paths, builds the sign-in client and the Drive
 * helper from the last signed-in account, and loads the backup list. The backup button runs
 * startBackUpCloudAction, then backUpBackEnd, which calls packZipFileForBackup, and then
 * uploadToDriveProcess; that creates the Drive folder once, stores its id, and then calls
 * uploadFile, which registers the file with the server. Tapping a listed backup downloads it in
 * startRestoreCloudAction and passes it to restoreBackEnd, which unpacks it over the live folders
 * and restarts the process. _BACKUP_FILE and progressHud are shared across these steps, and each
 * step replaces the HUD it shows.
 */
package com.ixvino.billionaireaffirmations.ui.backup_and_restore

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ammarptn.gdriverest.DriveServiceHelper
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.StringRequestListener
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.SplashActivity
import com.ixvino.billionaireaffirmations.ui.BASE_URL
import com.ixvino.billionaireaffirmations.ui.preferences.DefaultPreferences
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.android.synthetic.main.activity_back_up_and_restore.*
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.apache.commons.io.FilenameUtils
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.json.JSONObject

/**
 * Handles clicks itself, and onClick only reacts to the cloud backup button.
 */
class BackUpAndRestoreActivity : AppCompatActivity(), View.OnClickListener {
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Read once in onCreate and replaced by handleSignInResult; its email is sent by fetchBackup
     * and uploadFile, so it is null when no one has signed in.
     */
    var account: GoogleSignInAccount? = null
    /**
     * Assigned by initializeDriveServices in onCreate, and again after a sign-in so the new
     * account is used.
     */
    private lateinit var mDriveServiceHelper: DriveServiceHelper
    /**
     * One key both encrypts in packZipFileForBackup and decrypts in restoreFromInputStream. If it
     * changes, older backups fail with IncorrectPasswordException.
     */
    private val password = "password"
    /**
     * Reassigned before each phase, so every later dismiss() acts on the HUD shown most recently.
     */
    lateinit var progressHud: KProgressHUD
    lateinit var PREF: DefaultPreferences
    /**
     * The local zip: startBackUpCloudAction points it at the timestamped backup and uploadFile
     * later uploads whatever it points at. startRestoreCloudAction repoints it to restore.zip.
     */
    private lateinit var _BACKUP_FILE: File
    val DRIVE_BACKUP_FOLDER = "Billionaire Affirmations Backup"
    /**
     * Preference key for the Drive folder id. Once it is stored, uploadToDriveProcess skips
     * creating the folder.
     */
    val DRIVE_BACKUP_FOLDER_ID = "drive_backup_folder_id"
    val DRIVE_BACKUP_FILE_ID = "drive_backup_file_id"
    val TAG = "BackUpAndRestore"
    /**
     * Matched in onActivityResult to pick between backUpBackEnd and restoreBackEnd.
     */
    val BACKUP_REQUEST_CODE = 1231
    val RESTORE_REQUEST_CODE = 1232


    /**
     * The order matters: PREF must exist before displayNextBackup, and the adapter must be
     * assigned before fetchBackup, whose callback fills it. The folder fields are set before any
     * click can reach packZipFileForBackup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_up_and_restore)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Backup & Restore"

        PREF = DefaultPreferences(this)

        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestProfile().requestId().build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions)
        // Null when nobody has signed in on this device, and the Drive service is still built from
        // it.
        account = GoogleSignIn.getLastSignedInAccount(applicationContext)


        initializeDriveServices()
        displayNextBackup()

        this.btn_backup_cloud_action.setOnClickListener(this)

        // The database file sits in the databases directory, whose parent is the app's data root.
        // For a path like <root>/databases/BillionaireAffirmationsApp this yields <root>, and the
        // databases and shared_prefs paths below are built from it.
        val ROOT_DATA_DIRECTORY = getDatabasePath("BillionaireAffirmationsApp").parentFile?.parentFile

        // The affirmation folder lives in app-specific external storage and is created if missing,
        // so zipping it later finds a directory.
        folder_affirmation = File(getExternalFilesDir(null), "/Affirmations").path
        folder_databases = "${ROOT_DATA_DIRECTORY?.path}/databases"
        folder_prefs = "${ROOT_DATA_DIRECTORY?.path}/shared_prefs"

        if (!File(folder_affirmation).exists()) {
            File(folder_affirmation).mkdirs()
        }

        // Each row carries a Drive file id, and tapping it starts the download and restore path.
        adapter = BackupAdapter(this, func = {
            startRestoreCloudAction(it.file_id)
        })

        this.rv_backup.adapter = adapter

        fetchBackup()
    }

    private lateinit var folder_affirmation: String
    private lateinit var folder_prefs: String
    private lateinit var folder_databases: String

    /**
     * Posts the account email and expects a JSON array of Backup rows. An empty array shows the
     * noBackupsFound view, and any network error only shows a toast.
     */
    private fun fetchBackup() {
        this.noBackupsFound.visibility = View.GONE
        this.progressBar.visibility = View.VISIBLE
        AndroidNetworking.post("${BASE_URL}get_user_backups.php")
            .addBodyParameter("email", account?.email)
            .build()
            .getAsString(object : StringRequestListener {
                override fun onResponse(response: String?) {
                    Log.e(">>>", "::$response")
                    progressBar.visibility = View.GONE
                    // Gson maps the raw response to the list. A body that is not a JSON array
                    // makes this throw inside the callback.
                    val data = Gson().fromJson<MutableList<Backup>>(
                            response,
                            object : TypeToken<MutableList<Backup>>() {}.type
                    )
                    adapter.changeList(data)
                    if (data.isEmpty()) {
                        this@BackUpAndRestoreActivity.noBackupsFound.visibility = View.VISIBLE
                    }
                }

                override fun onError(anError: ANError?) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@BackUpAndRestoreActivity, "No Internet Connection", Toast.LENGTH_LONG).show()
                }

            })
    }

    /**
     * Builds the Drive client for the current account field, so it has to be called again whenever
     * that field changes.
     */
    private fun initializeDriveServices() {
        val googleDriveService =
                DriveServiceHelper.getGoogleDriveService(
                        applicationContext,
                        account,
                        "Billionaire Affirmation"
                )
        mDriveServiceHelper = DriveServiceHelper(googleDriveService)
    }

    private lateinit var adapter: BackupAdapter

    /**
     * Prints the stored date as short weekday, day, full month and year, or "not/set" when nothing
     * is stored.
     */
    private fun displayNextBackup() {
        val formattedDate = if (DefaultPreferences(this).getNextBackupDate() == null) "not/set" else DateTimeFormat.forPattern("EEE dd MMMM, yyyy").print(DefaultPreferences(this).getNextBackupDate())
        this.txt_next_backup_date.text = "Next BackUp: $formattedDate "
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.btn_backup_cloud_action -> startBackUpCloudAction()
        }
    }

    /**
     * The inline result callback turns the returned intent into a sign-in task and hands it on
     * without checking the result code.
     */
    private fun signIn() {
        val signInIntent = mGoogleSignInClient!!.signInIntent
        startForResult(signInIntent) { result ->
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            handleSignInResult(task)
        }

    }

    /**
     * getResult throws ApiException when sign-in failed, and that is only logged. On success the
     * account is stored, registered on the server and used to rebuild the Drive client.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            this.account = account
            if (account == null) {
                Toast.makeText(this, "No account", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Successfully Connected", Toast.LENGTH_SHORT).show()
                sendAccountToServer(this.account)
                initializeDriveServices()
            }
        } catch (e: ApiException) {
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
        }
    }

    /**
     * A successful reply is ignored. On error a non-cancelable dialog either retries with the same
     * account, which can repeat without limit, or signs the user out.
     */
    fun sendAccountToServer(account: GoogleSignInAccount?) {
        AndroidNetworking.post("${BASE_URL}save_user.php")
                .addBodyParameter("id", account?.id)
                .addBodyParameter("names", account?.displayName)
                .addBodyParameter("email", account?.email)
                .addBodyParameter("picture", account?.photoUrl?.toString())
                .build().getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject?) {

                    }

                    override fun onError(anError: ANError?) {
                        AlertDialog.Builder(this@BackUpAndRestoreActivity).setMessage("No Internet Connection")
                                .setPositiveButton("Try Again") { dialogInterface: DialogInterface, i: Int ->
                                    sendAccountToServer(account)
                                }.setNegativeButton("Cancel") { dialogInterface: DialogInterface, i: Int ->
                                    signOut()
                                }.setCancelable(false).create().show()
                    }

                })
    }

    fun signOut() {
        mGoogleSignInClient!!.signOut()
                .addOnCompleteListener(
                        this
                ) {

                }
    }

    /**
     * Any earlier restore.zip is deleted first so the download starts from an empty file. On
     * success the local file's Uri goes to restoreBackEnd, the same entry point used for picked
     * documents.
     */
    private fun startRestoreCloudAction(fileId: String?) {
        Log.e(TAG, "startRestoreCloudAction: $fileId")
        progressHud = createProgressHud("Downloading Backup", "Please Wait ...")
        progressHud.show()
        _BACKUP_FILE = File(getExternalFilesDir(null), "restore.zip")
        if (_BACKUP_FILE.exists()) {
            _BACKUP_FILE.delete()
        }
        mDriveServiceHelper.downloadFile(_BACKUP_FILE, fileId)
                .addOnSuccessListener {
                    Log.e(TAG, "startRestoreCloudAction: addOnSuccessListener")
                    progressHud.dismiss()
                    val data = Uri.fromFile(_BACKUP_FILE)
                    restoreBackEnd(data)
                }
                .addOnFailureListener {
                    Log.e(TAG, "startRestoreCloudAction: addOnFailureListener")
                    progressHud.dismiss()
                    Toast.makeText(
                            this,
                            "Could not download file from drive",
                            Toast.LENGTH_SHORT
                    ).show()
                }
    }

    //region SECTION BACKUP
    private fun startBackUpCloudAction() {
        // The name comes from getBackupFileName and the file is created empty so the content
        // resolver can open it for writing in backUpBackEnd.
        _BACKUP_FILE = File(getExternalFilesDir(null), getBackupFileName() + ".zip")
        if (!_BACKUP_FILE.exists()) {
            _BACKUP_FILE.createNewFile()
        }
        val data = Uri.fromFile(_BACKUP_FILE)
        // Passing true makes backUpBackEnd continue to the Drive upload instead of only showing
        // the success prompt.
        backUpBackEnd(data, true)
    }

    /**
     * The pattern uses a 12-hour hour plus an AM/PM marker, so names are unique only to the
     * minute. A second backup in the same minute reuses the same file.
     */
    private fun getBackupFileName(): String {
        val formattedDate = DateTimeFormat.forPattern("yyyy_MM_dd_h_mm_a").print(DateTime.now())
        return "BACKUP_BA_$formattedDate"
    }

    /**
     * A result with RESULT_OK and a non-null intent is routed by request code: backups write to
     * the returned Uri, restores read from it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultIntent)
        if (resultCode == Activity.RESULT_OK && resultIntent != null && requestCode == BACKUP_REQUEST_CODE) {
            val data: Uri = resultIntent.data!!
            backUpBackEnd(data, false)
        }

        if (resultCode == Activity.RESULT_OK && resultIntent != null && requestCode == RESTORE_REQUEST_CODE) {
            val data: Uri = resultIntent.data!!
            restoreBackEnd(data)
        }
    }

    /**
     * Runs in lifecycleScope on the main thread, and restoreFromInputStream moves the file work to
     * the IO dispatcher.
     */
    private fun restoreBackEnd(data: Uri) {
        progressHud = createProgressHud("Restoring ...", "Please Wait, Do not interrupt the process")
        progressHud.show()
        lifecycleScope.launch {
            try {
                // Throws when no persistable grant exists, as with the file Uri from
                // startRestoreCloudAction. The exception is only printed so the restore goes on.
                contentResolver.takePersistableUriPermission(
                        data,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            contentResolver.openFileDescriptor(data, "r")?.use { pfd ->
                FileInputStream(pfd.fileDescriptor).use { fis ->
                    try {
                        // Returns false when nothing was extracted. A wrong zip password surfaces
                        // as IncorrectPasswordException, which is caught below, and other zip
                        // errors propagate out of the coroutine.
                        val success = restoreFromInputStream(this@BackUpAndRestoreActivity, fis)
                        progressHud.dismiss()
                        if (success) {
                            // The dialog cannot be dismissed, because the running process still
                            // holds the old database and preferences in memory until restartApp
                            // replaces it.
                            MaterialAlertDialogBuilder(this@BackUpAndRestoreActivity).setTitle("Restoration Successful").setMessage("You need to restart your app to apply the changes").setPositiveButton("Restart") { dialog, which ->
                                // Reloads the restored preferences file, so the renewal is written into it and not over it.
                                getSharedPreferences("Default", Context.MODE_MULTI_PROCESS)
                                // Runs after the restored preferences are reloaded and before the
                                // restart, so the restored data starts with a fresh next-backup
                                // date.
                                renewNextBackupDate()
                                restartApp()
                            }.setCancelable(false).create().show()
                            Log.d(TAG, "onActivityResult: Success")
                        } else {
                            Toast.makeText(this@BackUpAndRestoreActivity, "Failed", Toast.LENGTH_SHORT
                            ).show()
                            Log.d(TAG, "onActivityResult: Failure")
                        }
                    } catch (incorrectPasswordException: IncorrectPasswordException) {
                        Log.d(TAG, "onActivityResult: IncorrectPasswordException")
                    }
                }
            }
        }
    }

    /**
     * Clearing the task and starting the splash screen before killing the process makes the app
     * come back from scratch.
     */
    fun restartApp() {
        val intent = Intent(this@BackUpAndRestoreActivity, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        // A new process opens the restored database and preferences.
        Process.killProcess(Process.myPid())
    }

    /**
     * Opens the target Uri for writing, builds the encrypted zip on the IO dispatcher and copies
     * it into the target. For the Drive path the target is _BACKUP_FILE, so afterwards it holds
     * the archive that uploadFile sends.
     */
    private fun backUpBackEnd(data: Uri, saveToDrive: Boolean = false) {
        progressHud = createProgressHud("Backing up ...", "Please Wait, Do not interrupt the process")
        progressHud.show()
        lifecycleScope.launch {
            contentResolver.openFileDescriptor(data, "w")
                    ?.use { pfd ->
                        FileOutputStream(pfd.fileDescriptor).use { fos ->
                            val zipFile =
                                    packZipFileForBackup(this@BackUpAndRestoreActivity)
                            try {
                                zipFile?.let {
                                    FileInputStream(it).use { input ->
                                        input.copyTo(fos)
                                    }
                                }
                                progressHud.dismiss()


                                if (saveToDrive) {
                                    uploadToDriveProcess()
                                } else saveSuccessfulPrompt()
                            } finally {
                                // The temporary zip is removed even when the copy throws, while
                                // the copy at the target Uri is kept.
                                if (zipFile != null && zipFile.exists()) zipFile.delete()
                            }
                        }

                    }
        }
    }
//endregion

    //region SECTION DRIVE BACKUP

    fun createProgressHud(titleText: String, detailText: String): KProgressHUD = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(titleText)
            .setDetailsLabel(detailText)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)

    /**
     * Without a stored folder id the folder is created first, and createFolder then calls
     * uploadFile itself. Either way only one upload runs.
     */
    private fun uploadToDriveProcess() {
        if (PREF.prefs.getString(DRIVE_BACKUP_FOLDER_ID, null) == null) {
            createFolder()
        } else {
            uploadFile()
        }
    }

    /**
     * Uploads _BACKUP_FILE into the stored folder, saves the returned file id, and then posts the
     * file id, folder id, name and email to the server so fetchBackup can list it later.
     */
    private fun uploadFile() {
        progressHud = createProgressHud("Uploading Backup", "Please Wait")
        progressHud.show()

        mDriveServiceHelper.uploadFile(_BACKUP_FILE, "application/zip", PREF.prefs.getString(DRIVE_BACKUP_FOLDER_ID, null))
                .addOnSuccessListener { googleDriveFileHolder ->
                    progressHud.dismiss()
                    PREF.editor.putString(DRIVE_BACKUP_FILE_ID, googleDriveFileHolder.id).commit()
                    progressHud = createProgressHud("Saving to Server", "Please Wait")
                    progressHud.show()
                    AndroidNetworking.post("${BASE_URL}save_backup.php")
                            .addBodyParameter("email", this@BackUpAndRestoreActivity.account?.email)
                            .addBodyParameter("file_id", googleDriveFileHolder.id)
                            .addBodyParameter("folder_id", PREF.prefs.getString(DRIVE_BACKUP_FOLDER_ID, null))
                            .addBodyParameter("file_name", googleDriveFileHolder.name)
                            .build().getAsString(object : StringRequestListener {
                                override fun onResponse(response: String?) {
                                    progressHud.dismiss()
                                    Log.d(TAG, "onResponse: $response")
                                    // The server answers with a code and a message. Only code "1"
                                    // counts as success and brings up the success prompt, and any
                                    // other code shows the message.
                                    val backup = Gson().fromJson(response, NetworkResponseFile::class.java)
                                    if (backup.code == "1") {
                                        saveSuccessfulPrompt()
                                    } else {
                                        Toast.makeText(this@BackUpAndRestoreActivity, backup.message, Toast.LENGTH_SHORT).show()
                                    }
                                }

                                override fun onError(anError: ANError?) {
                                    progressHud.dismiss()
                                    Toast.makeText(this@BackUpAndRestoreActivity, "No Internet", Toast.LENGTH_SHORT).show()
                                }

                            })
                }
                .addOnFailureListener { exception ->
                    progressHud.dismiss()
                    Log.d(TAG, "onFailure: " + exception.message)
                    Toast.makeText(this, "Could not upload the backup to drive", Toast.LENGTH_SHORT).show()
                }
    }

    /**
     * A null parent puts the folder at the Drive root. Its id is saved before the upload so later
     * backups reuse the same folder.
     */
    private fun createFolder() {
        progressHud = createProgressHud("Creating Folder", "Getting Place Ready")
        progressHud.show()
        mDriveServiceHelper.createFolder(DRIVE_BACKUP_FOLDER, null)
                .addOnSuccessListener { googleDriveFileHolder ->
                    progressHud.dismiss()
                    // commit() writes synchronously, so uploadFile reads the new id from the
                    // preferences immediately afterwards.
                    PREF.editor.putString(DRIVE_BACKUP_FOLDER_ID, googleDriveFileHolder.id).commit()

                    uploadFile()
                }
                .addOnFailureListener { exception ->
                    progressHud.dismiss()
                    Log.d(TAG, "onFailure: " + exception.message)
                    Toast.makeText(this, "Could not upload the backup to drive", Toast.LENGTH_SHORT).show()
                }
    }

    /**
     * Confirming renews the next-backup date, refreshes its label and reloads the server list so
     * the new backup appears.
     */
    fun saveSuccessfulPrompt() {
        MaterialAlertDialogBuilder(this@BackUpAndRestoreActivity).setTitle("Backup Successful").setMessage("Your current Affirmation, Recordings, and Settings will be available when you need them").setPositiveButton("okay") { dialog, which ->
            renewNextBackupDate()
            displayNextBackup()
            fetchBackup()
        }.setCancelable(false).create().show()
    }

    /**
     * The next backup is due exactly one day from now: a backup made at 21:30 shows the following
     * day at 21:30 as due.
     */
    fun renewNextBackupDate() {
        val time = DateTime.now().plusDays(1)
        DefaultPreferences(this).saveNextBackupDate(time)
    }

//endregion


    suspend fun packZipFileForBackup(context: Context): File? = withContext(Dispatchers.IO) {
        // rootDirectory only guards against a missing data root. What goes into the zip is the
        // three folder paths set in onCreate.
        val zipFile = File(context.filesDir.path + "/backup.zip")
        val rootDirectory: File? = context.filesDir.parentFile
        rootDirectory?.let {
            // The password is set on the archive and AES encryption on the parameters, and every
            // entry added with these parameters is encrypted.
            val zipSourceFolder = ZipFile(zipFile.absolutePath, password.toCharArray())
            val parameters = ZipParameters()

            parameters.isEncryptFiles = true
            parameters.encryptionMethod = EncryptionMethod.AES

            // Each folder is stored under its own last path segment (shared_prefs, Affirmations,
            // databases) at the top of the zip, and restoreFromInputStream relies on those names.
            zipSourceFolder.addFolder(File(folder_prefs), parameters)
            zipSourceFolder.addFolder(File(folder_affirmation), parameters)
            zipSourceFolder.addFolder(File(folder_databases), parameters)
        }
        return@withContext zipFile
    }

    /**
     * Copies the stream to toBeRestored.zip, decrypts it into toBeRestoredDir, deletes the three
     * live folders and copies the extracted ones into their places. Both temporary items are
     * removed in finally whatever the outcome.
     */
    suspend fun restoreFromInputStream(context: Context, contentStream: InputStream): Boolean = withContext(Dispatchers.IO) {
        var success = false
        // Throws IllegalArgumentException if the files directory has no parent, which stops the
        // restore before anything is touched.
        val rootFolder = requireNotNull(context.filesDir.parentFile)
        val toBeRestoredDir = File(rootFolder.absolutePath + "/toBeRestoredDir")
        toBeRestoredDir.mkdir()
        val toBeRestored = File(rootFolder.absolutePath + "/toBeRestored.zip")

        try {
            // use closes both streams, so the caller's stream is closed here too.
            contentStream.use { input -> FileOutputStream(toBeRestored).use { input.copyTo(it) } }

            val zipFile = ZipFile(toBeRestored.absolutePath, password.toCharArray())
            // A wrong password raises a ZipException here, before any live data is deleted.
            zipFile.extractAll(toBeRestoredDir.absolutePath)

            val currentAffirmationFile = File(folder_affirmation)
            val currentDatabaseFile = File(folder_databases)
            val currentPrefFile = File(folder_prefs)

            // The live folders are deleted only after extraction succeeds, so files missing from
            // the backup do not survive next to the restored ones.
            if (currentAffirmationFile.exists()) currentAffirmationFile.deleteRecursively()
            if (currentDatabaseFile.exists()) currentDatabaseFile.deleteRecursively()
            if (currentPrefFile.exists()) currentPrefFile.deleteRecursively()


            if (toBeRestoredDir.exists()) {
                toBeRestoredDir.listFiles()?.forEach {
                    // Maps each extracted top-level name back to its live path by comparing it
                    // with the last segment of that path, for example "shared_prefs" to
                    // folder_prefs.
                    val restorePath = when (it.name) {
                        FilenameUtils.getName(folder_affirmation) -> {
                            folder_affirmation
                        }
                        FilenameUtils.getName(folder_prefs) -> {
                            folder_prefs
                        }
                        FilenameUtils.getName(folder_databases) -> {
                            folder_databases
                        }
                        else -> ""
                    }
                    val restoreCopyFile = File(restorePath)
                    if (!restoreCopyFile.exists())
                        restoreCopyFile.mkdir()
                    // copyRecursively accepts an existing directory as the target. Without
                    // overwrite it would fail on clashing files, but the targets were emptied
                    // above.
                    it.copyRecursively(restoreCopyFile)
                }

                // Set whenever the extraction directory exists, even if the archive held none of
                // the three folders.
                success = true
            }
        } catch (e: ZipException) {
            // A wrong password becomes IncorrectPasswordException so restoreBackEnd can tell it
            // apart from other zip errors, which are rethrown unchanged.
            if (e.type == ZipException.Type.WRONG_PASSWORD) {
                throw IncorrectPasswordException("Invalid password", e)
            } else {
                throw e
            }
        } finally {
            //cleaning up
            if (toBeRestoredDir.exists()) toBeRestoredDir.deleteRecursively()
            if (toBeRestored.exists()) toBeRestored.delete()
        }

        return@withContext success
    }


    /**
     * Keeps the original ZipException as its cause.
     */
    class IncorrectPasswordException(detailMessage: String, throwable: Throwable) : RuntimeException(detailMessage, throwable);

    /**
     * The action bar's up arrow closes this screen, and all other items go to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
