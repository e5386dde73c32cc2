/*
 * Mutable holder for one category: display texts, identifiers and its list of affirmations.
 */
package com.ixvino.billionaireaffirmations.ui.home

import com.ixvino.billionaireaffirmations.ui.database.Affirmation

class Categories {
    var picture : String? = null
    var id = ""
    var content = ""
    var color = ""
    var type = ""
    var affirmations : MutableList<Affirmation> = ArrayList()
}
