package com.ixvino.billionaireaffirmations.ui

/**
 * Root of the app's server, ending in "/". The system property "affirmations.server" sets it;
 * the default is the server stand-in of stubs/server on this machine.
 */
val BASE_URL: String = System.getProperty("affirmations.server") ?: "http://127.0.0.1:8765/"
