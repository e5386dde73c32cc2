package com.ixvino.billionaireaffirmations.ui.my_affirmations.record

/**
 * A file-private key, visible only within this file.
 */
private const val ARG_PARAM1 = "param1"
