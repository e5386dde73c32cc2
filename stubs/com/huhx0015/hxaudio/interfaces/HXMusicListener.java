// Stand-in for HXAudio's listener (see HXMusic).
package com.huhx0015.hxaudio.interfaces;

import com.huhx0015.hxaudio.model.HXMusicItem;

public interface HXMusicListener {
    void onMusicPrepared(HXMusicItem music);

    void onMusicCompletion(HXMusicItem music);

    void onMusicBufferingUpdate(HXMusicItem music, int percent);

    void onMusicPause(HXMusicItem music);

    void onMusicStop(HXMusicItem music);
}
