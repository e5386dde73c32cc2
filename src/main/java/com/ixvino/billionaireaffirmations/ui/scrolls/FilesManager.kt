/*
 * Builds file paths inside the app's external files directory: timestamped mp3 paths under Scrolls
 * and Affirmations, and id-based mp3 paths under BackgroundMusic. Each path method creates its
 * folder first. clearWorkingFiles removes the Scrolls and Affirmations folders but leaves
 * BackgroundMusic in place.
 */
package com.ixvino.billionaireaffirmations.ui.scrolls

import android.content.Context

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.apache.commons.io.FileUtils

class FilesManager(val context: Context) {

    val PROJECT = "Apex"
    val MAIN_DIR = context.getExternalFilesDir(null)

    val SCROLLS = File(MAIN_DIR, "/Scrolls/")
    val AFFIRMATIONS = File(MAIN_DIR, "/Affirmations/")
    val BackgroundMusic = File(MAIN_DIR, "/BackgroundMusic/")


    var newFileCounter = 0

    var newFileBaseName: String = ""
    private var fileExt: String = "wav"

    fun generateScrollFilePath(): String {
        SCROLLS.mkdirs()
        // The stamp only goes down to the second, so two calls within the same second return the
        // same path.
        val timeStamp = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CANADA).format(Date())
        val name = "Scroll_" + timeStamp + ".mp3"
        return "${SCROLLS.path}/$name"
    }

    fun generateAffirmationFilePath(): String {
        AFFIRMATIONS.mkdirs()
        val timeStamp = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CANADA).format(Date())
        val name = "Affirmation_" + timeStamp + ".mp3"
        return "${AFFIRMATIONS.path}/$name"
    }

    /**
     * Creates the background music folder if needed and returns its path.
     */
    fun generateBackgroundMusicFolder(): String {
        BackgroundMusic.mkdirs()
        return BackgroundMusic.path
    }

    fun generateBackgroundMusicFileName(id: String): String {
        return "Music_$id.mp3"
    }

    /**
     * This creates the folder as a side effect; id "42" gives the BackgroundMusic path followed by
     * /Music_42.mp3.
     */
    fun generateBackgroundMusicPath(id: String): String {
        val name = generateBackgroundMusicFileName(id)
        return "${generateBackgroundMusicFolder()}/$name"
    }

    @Throws(IOException::class)
    fun clearWorkingFiles() {
        // Each delete removes the whole folder tree; if the first one throws, the second folder is
        // left untouched.
        FileUtils.deleteDirectory(SCROLLS)
        FileUtils.deleteDirectory(AFFIRMATIONS)
    }






}
