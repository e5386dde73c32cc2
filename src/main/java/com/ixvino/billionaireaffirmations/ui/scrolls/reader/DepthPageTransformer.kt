/*
 * Holds a single file-private float constant, 0.75, usable only here.
 */
package com.ixvino.billionaireaffirmations.ui.scrolls.reader

private const val MIN_SCALE = 0.75f
