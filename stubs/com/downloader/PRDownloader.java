// Stand-in for PRDownloader (not served by any registry): the calls the app makes, downloading
// for real with HttpURLConnection on a worker thread, reporting on the main thread.
package com.downloader;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PRDownloader {

    static final List<DownloadRequest> RUNNING = new CopyOnWriteArrayList<>();

    private PRDownloader() {
    }

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Every running download stops; its listener hears onCancel and nothing else. */
    public static void cancelAll() {
        for (DownloadRequest request : RUNNING) request.cancel();
    }
}
