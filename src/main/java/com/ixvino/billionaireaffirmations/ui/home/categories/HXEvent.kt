/*
 * Immutable pair of an action string and a file string.
 */
package com.ixvino.billionaireaffirmations.ui.home.categories

class HXEvent(val action: String, val file: String)
