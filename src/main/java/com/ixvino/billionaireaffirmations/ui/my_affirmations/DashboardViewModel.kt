/*
 * Holds a fixed placeholder string and exposes it as read-only LiveData for a dashboard screen to
 * observe.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is dashboard Fragment"
    }
    val text: LiveData<String> = _text
}
