/*
 * Wraps the private "Default" shared preferences file, which holds the first-run flag, player
 * image and music paths, volume and toggle values, per-position scroll offsets and the next backup
 * date. The first time initializeFirstTime runs, it seeds the database on a background thread with
 * seven tags and one notification, and it clears the flag only after both inserts. Path getters
 * check that the file still exists, so a stale path reads as null.
 */
package com.ixvino.billionaireaffirmations.ui.preferences

import android.content.Context
import android.content.SharedPreferences

import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.database.Tag
import com.ixvino.billionaireaffirmations.ui.reminders.Notification

import java.io.File

import kotlin.concurrent.thread

import org.joda.time.DateTime

class DefaultPreferences(val context: Context) {

    /**
     * All writes go through this one shared editor.
     */
    var prefs: SharedPreferences = context.getSharedPreferences("Default", Context.MODE_PRIVATE)
    /**
     * Created once from prefs and reused by every setter; apply writes in the background, while
     * commit waits for the write.
     */
    var editor: SharedPreferences.Editor = prefs.edit()
    private val IS_FIRST_TIME = "is_first_time"
    private val KEY_PLAYER_AFFIRMATION_IMG = "player_affirmation_img"
    private val KEY_BACKGROUND_MUSIC = "player_background_music"
    /**
     * Prefix for scroll keys; position 3 becomes "scroll_duration_3".
     */
    val SCROLL_DURATION_PRECEEDING = "scroll_duration_"

    fun isFirstTime(): Boolean {
        return prefs.getBoolean(IS_FIRST_TIME, true)
    }

    fun setFirstTime(value: Boolean) {
        editor.putBoolean(IS_FIRST_TIME, value).apply()
    }

    /**
     * The flag is set last, so if the thread fails before that point, seeding runs again on the
     * next call.
     */
    fun initializeFirstTime() {
        if (isFirstTime()) {
            thread {
                var tagsList = listOf(
                    "Business",
                    "Creativity",
                    "Critical Thinking",
                    "Investing",
                    "Sales",
                    "Success",
                    "Wealth"
                )
                var tagsList_db = mutableListOf<Tag>()
                var index = 0
                // Ids run from 1 while index runs from 0, so "Business" gets id 1 and "Wealth"
                // gets id 7.
                for (i in 1..tagsList.size) {
                    val tag = Tag()
                    tag.setId(i)
                    tag.setContent(tagsList[index++])
                    tagsList_db.add(tag)
                }
                BillionaireAffirmationDatabase.getInstance(context)!!.tagsDao().insertTagList(tagsList_db)

                var notificationsList = listOf(
                    "We recommend you to select and record at-least 7 affirmations for the best results"
                )
                var notificationsList_db = mutableListOf<Notification>()
                index = 0
                // One timestamp taken before the loop is shared by every seeded notification.
                val dateTime = DateTime.now()
                for (i in 1..notificationsList.size) {
                    val notification = Notification()
                    notification.setId(i)
                    notification.setMessage(notificationsList[index++])
                    notification.setCreated_datetime(dateTime.toString())
                    notificationsList_db.add(notification)
                }
                BillionaireAffirmationDatabase.getInstance(context)!!.notificationsDao().insertNotificationList(notificationsList_db)

                setFirstTime(false)
            }
        }
    }

    fun savePlayerAffirmationBackground(path: String?) {
        editor.putString(KEY_PLAYER_AFFIRMATION_IMG, path).apply()
    }

    /**
     * Returns null both when no path is stored and when the stored path no longer names an
     * existing file.
     */
    fun getPlayerAffirmationBackground(): File? {
        return prefs.getString(KEY_PLAYER_AFFIRMATION_IMG, null)?.let {
            val file = File(it)
            if (file.exists()) file else null
        }
    }

    fun saveBackgroundMusic(path: String?) {
        editor.putString(KEY_BACKGROUND_MUSIC, path).apply()
    }

    fun getBackgroundMusic(): File? {
        return prefs.getString(KEY_BACKGROUND_MUSIC, null)?.let {
            val file = File(it)
            if (file.exists()) file else null
        }
    }

    fun saveVolumeProgress(key: String, value: Int) {
        editor.putInt(key, value).apply()
    }

    /**
     * Unset volumes read as 50.
     */
    fun getVolumeProgress(key: String): Int {
        return prefs.getInt(key, 50)
    }

    fun saveBooleanProgress(key: String, value: Boolean) {
        editor.putBoolean(key, value).apply()
    }

    fun getBooleanProgress(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    /**
     * Uses commit, so the write is synchronous, unlike most setters here, which use apply; an
     * unsaved position reads as 0.
     */
    fun saveScrollProgress(position: Int, cpos: Int) {
        editor.putInt(SCROLL_DURATION_PRECEEDING+position, cpos).commit()
    }

    fun getScrollProgress(position: Int): Int {
        return prefs.getInt(SCROLL_DURATION_PRECEEDING+position, 0)
    }

    /**
     * The date is stored via toString() and read back with DateTime.parse; null removes it.
     * commit() writes synchronously.
     */
    fun saveNextBackupDate(nextBackUpDateTime: DateTime?) {
        editor.putString(KEY_NextBackupDate, nextBackUpDateTime?.toString()).commit()
    }

    /**
     * Returns null when no date is stored.
     */
    fun getNextBackupDate(): DateTime? {
        prefs.getString(KEY_NextBackupDate, null)?.let {
            return DateTime.parse(it)
        }
        return null
    }

    /**
     * Key names exposed to callers; KEY_NextBackupDate is also used by the backup date methods
     * above.
     */
    companion object {
        val KEY_BACKGROUND_MUSIC_VOL = "background_music_volume"
        val KEY_AFFIRMATION_MUSIC_VOL = "affirmation_music_volume"
        val KEY_PLAYER_RANDOM = "pick_random"
        val KEY_PLAYER_REPEAT_TWICE = "repeat_twice"
        val KEY_NextBackupDate = "NextBackupDate"
    }

}
