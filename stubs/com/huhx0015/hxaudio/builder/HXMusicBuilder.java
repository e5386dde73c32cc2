// Stand-in for HXAudio's builder (see HXMusic).
package com.huhx0015.hxaudio.builder;

import android.content.Context;

import com.huhx0015.hxaudio.audio.HXMusic;
import com.huhx0015.hxaudio.model.HXMusicItem;

public class HXMusicBuilder {

    private HXMusicItem item;

    public HXMusicBuilder load(String path) {
        item = new HXMusicItem(path, 0);
        return this;
    }

    public HXMusicBuilder load(int resource) {
        item = new HXMusicItem(null, resource);
        return this;
    }

    public void play(Context context) {
        HXMusic.play(item, context);
    }
}
