// Stand-in for DMAudioStreamer (not served by any registry), for the calls HomeActivity makes.
// Nothing in the app hands it a media list, so it never has a current audio and never plays.
package dm.audiostreamer;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;

public class AudioStreamingManager {

    private static AudioStreamingManager instance;
    private CurrentSessionCallback callback;
    private MediaMetaData currentAudio;
    private boolean playing;

    private AudioStreamingManager() {
    }

    public static AudioStreamingManager getInstance(Context context) {
        if (instance == null) instance = new AudioStreamingManager();
        return instance;
    }

    public void subscribesCallBack(CurrentSessionCallback callback) {
        this.callback = callback;
    }

    public void unSubscribeCallBack() {
        callback = null;
    }

    public MediaMetaData getCurrentAudio() {
        return currentAudio;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void handlePlayRequest() {
        if (currentAudio != null) setState(true, PlaybackStateCompat.STATE_PLAYING);
    }

    public void handlePauseRequest() {
        if (currentAudio != null) setState(false, PlaybackStateCompat.STATE_PAUSED);
    }

    public void cleanupPlayer(boolean releaseAudio, boolean notify) {
        playing = false;
        if (releaseAudio) currentAudio = null;
        if (notify && callback != null) callback.updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
    }

    private void setState(boolean isPlaying, int state) {
        playing = isPlaying;
        if (callback != null) callback.updatePlaybackState(state);
    }
}
