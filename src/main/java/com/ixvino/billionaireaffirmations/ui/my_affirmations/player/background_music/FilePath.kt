package com.ixvino.billionaireaffirmations.ui.my_affirmations.player.background_music

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import java.io.File

/**
 * Turns the uri of a file picked with ACTION_GET_CONTENT into a path. A content uri whose
 * provider gives no file path is copied into the app's cache under its display name.
 */
object FilePath {

    fun getPath(context: Context, uri: Uri?): String {
        if (uri == null) return ""
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path ?: ""
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val data = cursor.getColumnIndex("_data")
                if (data >= 0 && !cursor.isNull(data)) return cursor.getString(data)
                val name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (name >= 0 && !cursor.isNull(name)) {
                    val copy = File(context.cacheDir, cursor.getString(name))
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        copy.outputStream().use { input.copyTo(it) }
                    }
                    return copy.path
                }
            }
        }
        return ""
    }

}
