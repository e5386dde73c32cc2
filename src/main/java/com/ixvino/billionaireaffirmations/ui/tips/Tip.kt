package com.ixvino.billionaireaffirmations.ui.tips

/**
 * One fixed tip of the Tips screen.
 */
class Tip(val title: String, val content: String)
