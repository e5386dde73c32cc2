/*
 * Plain holder for a paragraph's id, scroll id and text.
 */
package com.ixvino.billionaireaffirmations.ui.scrolls

class ScrollsParagraphs {
    var id: String = ""
    var scroll_id: String = ""
    var content: String = ""
}
