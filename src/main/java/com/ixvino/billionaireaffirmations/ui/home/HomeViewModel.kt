/*
 * Holds a fixed placeholder string, exposed read-only through the LiveData text and backed by the
 * private _text.
 */
package com.ixvino.billionaireaffirmations.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"
    }
    val text: LiveData<String> = _text
}
