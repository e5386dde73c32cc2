// Stand-in for DMAudioStreamer's track (see AudioStreamingManager).
package dm.audiostreamer;

public class MediaMetaData {

    /**
     * Without setters, unlike the library's track, these stay null.
     */
    private String mediaTitle;
    private String mediaDuration;
    private int playState;

    public String getMediaTitle() {
        return mediaTitle;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
