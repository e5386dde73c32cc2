/*
 * Holds the AppCompatActivity it is given and exposes a backUp entry point.
 */
package com.ixvino.billionaireaffirmations.ui.backup_and_restore

import androidx.appcompat.app.AppCompatActivity

class BackUpAndRestoreManager(val activity: AppCompatActivity){


    fun backUp() {
    }
}
