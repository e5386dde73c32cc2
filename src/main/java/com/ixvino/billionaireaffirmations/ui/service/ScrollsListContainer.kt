/*
 * Lazily creates one shared container whose mutable Scrolls list is the same object for every
 * caller of getCurrentInstance.
 */
package com.ixvino.billionaireaffirmations.ui.service

import com.ixvino.billionaireaffirmations.ui.scrolls.Scrolls

class ScrollsListContainer private constructor() {

    var scrollsList = mutableListOf<Scrolls>()

    companion object {

        private var instance: ScrollsListContainer? = null

        fun getCurrentInstance(): ScrollsListContainer {
            if (instance == null) instance = ScrollsListContainer()
            return instance!!
        }

    }

}
