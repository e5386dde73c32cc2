/*
 * One playable entry: an identifier, its display text and its recording path.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations.player

class PlayerAffirmations (
    var id:String,
    var title:String,
    var path:String
)
