// Stand-in for HXAudio's item (see HXMusic): a file path, or a raw resource when the path is null.
package com.huhx0015.hxaudio.model;

public class HXMusicItem {

    private final String path;
    private final int resource;

    public HXMusicItem(String path, int resource) {
        this.path = path;
        this.resource = resource;
    }

    public String getPath() {
        return path;
    }

    public int getResource() {
        return resource;
    }

    @Override
    public String toString() {
        return path != null ? path : "raw/" + resource;
    }
}
