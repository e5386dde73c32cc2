/*
 * Stores, for each affirmation id, the path of its saved file in the private "Affirmations"
 * preferences under the key "affirmation_<id>". An id counts as saved only when a non-empty path
 * is stored.
 */
package com.ixvino.billionaireaffirmations.ui.home.affirmation

import android.content.Context

class AffirmationPreferences(val context: Context) {
    var prefs =
        context.getSharedPreferences("Affirmations", Context.MODE_PRIVATE)
    var editor = prefs.edit()

    private fun getAffirmationKeyName(id: String): String {
        return "affirmation_$id"
    }

    fun isAffirmationSaved(id: String): Boolean {
        val fileName = getSavedAffirmationFileName(id)
        return !fileName.isNullOrEmpty()
    }

    fun getSavedAffirmationFileName(id: String): String? {
        val keyName = getAffirmationKeyName(id)
        return prefs.getString(keyName, null)
    }

    fun saveAffirmation(id: String, filePath: String?) {
        val keyName = getAffirmationKeyName(id)
        // apply writes asynchronously, and a null filePath removes the key, so the id then reads
        // as not saved.
        editor.putString(keyName, filePath).apply()
    }
}
