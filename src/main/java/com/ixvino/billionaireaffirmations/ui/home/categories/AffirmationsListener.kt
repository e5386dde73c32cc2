/*
 * Callback pair signalling that all, or favorite, affirmations have changed.
 */
package com.ixvino.billionaireaffirmations.ui.home.categories

interface AffirmationsListener {
    fun allAffirmationChanged()
    fun favoriteAffirmationChanged()
}
