// Stand-in for PRDownloader (com.mindorks.android:prdownloader, package com.downloader), not served here.
// Here: download(url, dirPath, fileName).build().start(listener) fetches the URL over HTTP on a background
// thread into dirPath/fileName and reports the outcome on the main thread; start returns a download id.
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

public final class PRDownloader {
    private static int nextId = 1;
    private final String url;
    private final File file;

    private PRDownloader(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public static PRDownloader download(String url, String dirPath, String fileName) {
        return new PRDownloader(url, new File(dirPath, fileName));
    }

    public PRDownloader build() {
        return this;
    }

    /**
     * The returned id only counts start calls, and nothing here pauses, resumes or cancels by it;
     * unlike the library, no PRDownloader.initialize call is needed first.
     */
    public int start(OnDownloadListener listener) {
        new Thread(() -> {
            Error error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() / 100 != 2) {
                    error = new Error(false);
                } else {
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                file.delete();
                error = new Error(true);
            }
            Error result = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result == null) listener.onDownloadComplete();
                else listener.onError(result);
            });
        }).start();
        return nextId++;
    }
}
