// Stand-in for PRDownloader's progress (see PRDownloader): bytes written so far and the whole
// length that the server announced.
package com.downloader;

public class Progress {

    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
