package com.ixvino.billionaireaffirmations.ui.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ixvino.billionaireaffirmations.ui.reminders.Notification
import com.ixvino.billionaireaffirmations.ui.reminders.time.RemainderTime

/**
 * Each entity listed becomes a table. Changing any of them needs the version raised. No schema
 * file is exported.
 */
@Database(
    entities = [Tag::class, Affirmation::class, Notification::class, RemainderTime::class, MyAffirmation::class, MyPlaylist::class, MyPlaylistAffirmation::class],
    version = 23,
    exportSchema = false
)
abstract class BillionaireAffirmationDatabase : RoomDatabase() {
    abstract fun tagsDao(): TagDao
    abstract fun affirmationsDao(): AffirmationDao
    abstract fun notificationsDao(): NotificationsDao
    abstract fun remainderTimeDao(): RemainderTimeDao
    abstract fun myAffirmationsDao(): MyAffirmationDao
    abstract fun myPlaylistDao(): MyPlayListDao
    abstract fun myPlaylistAffirmation(): MyPlaylistAffirmationDao

    companion object {
        /**
         * One shared instance, built lazily on the first call and reused afterwards.
         */
        @Volatile
        private var instance: BillionaireAffirmationDatabase? = null
        @Synchronized
        fun getInstance(context: Context): BillionaireAffirmationDatabase {
            if (instance == null) {
                run {
                    // The file name picks the database on disk; a different name would open a
                    // fresh, empty one. A database of an older version, for which no migration
                    // exists, is created anew instead of failing to open.
                    instance = Room.databaseBuilder(
                        context,
                        BillionaireAffirmationDatabase::class.java,
                        "BillionaireAffirmationsApp"
                    ).fallbackToDestructiveMigration().build()
                }
            }
            // Not null here because the branch above assigns it when it was null.
            return instance!!
        }
    }
}
