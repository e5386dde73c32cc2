/*
 * Exposes fixed placeholder text as read-only LiveData, backed by a private mutable holder that
 * only this class can set.
 */
package com.ixvino.billionaireaffirmations.ui.reminders

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text
}
