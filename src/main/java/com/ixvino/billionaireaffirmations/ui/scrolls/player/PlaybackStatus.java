/*
 * Lists the two playback states, playing and paused.
 */
package com.ixvino.billionaireaffirmations.ui.scrolls.player;

public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
