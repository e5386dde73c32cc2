// Stand-in for PRDownloader's request (see PRDownloader): writes dirPath/fileName through a
// ".temp" file that is renamed once the whole body has arrived.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final DownloadRequestBuilder builder;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private volatile boolean cancelled;

    DownloadRequest(DownloadRequestBuilder builder) {
        this.builder = builder;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /**
     * This stub has no way to pause a download, so this listener is stored but never called,
     * whereas PRDownloader calls it when a download is paused.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        PRDownloader.RUNNING.add(this);
        Thread worker = new Thread(() -> run(listener), "PRDownloader");
        worker.start();
        // Here the id is a counter that counts up within the process. PRDownloader derives the id
        // from the url, dirPath and fileName, so the same download always gets the same id there.
        return IDS.incrementAndGet();
    }

    void cancel() {
        cancelled = true;
    }

    private void run(OnDownloadListener listener) {
        if (onStartOrResumeListener != null) MAIN.post(onStartOrResumeListener::onStartOrResume);
        File target = new File(builder.dirPath, builder.fileName);
        File temp = new File(builder.dirPath, builder.fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            target.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(builder.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                fail(listener, new Error(true, false, "HTTP " + code));
                return;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (cancelled) break;
                    out.write(buffer, 0, n);
                    done += n;
                    Progress progress = new Progress(done, total);
                    if (onProgressListener != null) MAIN.post(() -> onProgressListener.onProgress(progress));
                }
            }
            if (cancelled) {
                temp.delete();
                if (onCancelListener != null) MAIN.post(onCancelListener::onCancel);
                return;
            }
            if (!temp.renameTo(target)) throw new IOException("cannot write " + target);
            MAIN.post(() -> {
                if (!cancelled) listener.onDownloadComplete();
            });
        } catch (IOException e) {
            temp.delete();
            fail(listener, new Error(false, true, e.getMessage()));
        } finally {
            if (connection != null) connection.disconnect();
            PRDownloader.RUNNING.remove(this);
        }
    }

    private void fail(OnDownloadListener listener, Error error) {
        MAIN.post(() -> {
            if (!cancelled) listener.onError(error);
        });
    }
}
