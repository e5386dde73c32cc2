/*
 * Callback contract used by RecordingManager to hand over a finished recording's file path.
 */
package com.ixvino.billionaireaffirmations.ui.my_affirmations

interface RecordingManagerInterface {
    fun finishedRecording(path: String)
}
