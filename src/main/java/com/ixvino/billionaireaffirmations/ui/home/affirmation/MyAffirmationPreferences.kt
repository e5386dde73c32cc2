/*
 * Stores a file path for each id, as for affirmations, but in the private "MyAffirmations"
 * preferences under "my_affirmation_<id>" keys. The two sets therefore never share entries.
 */
package com.ixvino.billionaireaffirmations.ui.home.affirmation

import android.content.Context

class MyAffirmationPreferences(val context: Context) {
    var prefs =
        context.getSharedPreferences("MyAffirmations", Context.MODE_PRIVATE)
    /**
     * One editor is created per instance and reused by every saveMyAffirmation call.
     */
    var editor = prefs.edit()

    private fun getAffirmationKeyName(id: String): String {
        return "my_affirmation_$id"
    }


    fun isMyAffirmationSaved(id: String): Boolean {
        val fileName = getSavedMyAffirmationFileName(id)
        return !fileName.isNullOrEmpty()
    }

    fun getSavedMyAffirmationFileName(id: String): String? {
        val keyName = getAffirmationKeyName(id)
        return prefs.getString(keyName, null)
    }

    fun saveMyAffirmation(id: String, filePath: String) {
        val keyName = getAffirmationKeyName(id)
        editor.putString(keyName, filePath).apply()
    }
}
