package com.ixvino.billionaireaffirmations.ui

import android.app.Activity

import com.ixvino.billionaireaffirmations.ui.database.Affirmation
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huhx0015.hxaudio.audio.HXMusic

/**
 * Constructing this shows a dialog that plays the affirmation's saved recording; closing the
 * dialog stops it.
 */
class TestDialogPlayer(val context: Activity, val affirmation: Affirmation) {

    init {
        val path = AffirmationPreferences(context).getSavedAffirmationFileName(affirmation.id)
        MaterialAlertDialogBuilder(context)
            .setTitle("Playing")
            .setMessage(affirmation.content)
            .setPositiveButton("Stop") { _, _ -> }
            .setOnDismissListener { HXMusic.stop() }
            .create()
            .show()
        // The player is shared: a listener left by another screen must not hear this one.
        HXMusic.removeListener()
        HXMusic.music().load(path).play(context)
    }

}
