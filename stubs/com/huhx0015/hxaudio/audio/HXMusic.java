// Stand-in for HXAudio's music player (not served by any registry): one global MediaPlayer for
// the calls the app makes; the listener hears of prepared, completion, pause and stop.
package com.huhx0015.hxaudio.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.huhx0015.hxaudio.builder.HXMusicBuilder;
import com.huhx0015.hxaudio.interfaces.HXMusicListener;
import com.huhx0015.hxaudio.model.HXMusicItem;

public final class HXMusic {

    private static final String TAG = "HXMusic";
    private static MediaPlayer player;
    private static HXMusicItem current;
    private static HXMusicListener listener;

    private HXMusic() {
    }

    public static HXMusicBuilder music() {
        return new HXMusicBuilder();
    }

    /** Stops what plays and starts the item; a file that cannot be played is logged and skipped. */
    public static void play(HXMusicItem item, Context context) {
        release();
        current = item;
        try {
            if (item.getPath() != null) {
                player = new MediaPlayer();
                player.setDataSource(item.getPath());
                player.prepare();
            } else {
                player = MediaPlayer.create(context, item.getResource());
                if (player == null) throw new IllegalStateException("the resource cannot be played");
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + item, e);
            release();
            return;
        }
        player.setOnCompletionListener(mp -> {
            if (listener != null) listener.onMusicCompletion(item);
        });
        if (listener != null) listener.onMusicPrepared(item);
        player.start();
    }

    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (listener != null) listener.onMusicPause(current);
        }
    }

    public static void resume(Context context) {
        if (player != null && !player.isPlaying()) player.start();
    }

    public static void stop() {
        if (player != null) {
            HXMusicItem stopped = current;
            release();
            if (listener != null) listener.onMusicStop(stopped);
        }
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public static void setListener(HXMusicListener musicListener) {
        listener = musicListener;
    }

    public static void removeListener() {
        listener = null;
    }

    private static void release() {
        if (player != null) player.release();
        player = null;
        current = null;
    }
}
