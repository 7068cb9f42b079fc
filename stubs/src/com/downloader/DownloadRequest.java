// Stand-in for PRDownloader's download request (package com.downloader): start() runs the HTTP download
// on a new thread, writes to a temporary file renamed to dirPath/fileName when complete, and calls the
// listener on the main thread. Returns a download id (never 0).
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
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public int start(final OnDownloadListener listener) {
        int downloadId = NEXT_ID.getAndIncrement();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Error error = download();
            mainHandler.post(() -> {
                if (error == null) listener.onDownloadComplete();
                else listener.onError(error);
            });
        }, "PRDownloader-" + downloadId).start();
        return downloadId;
    }

    private Error download() {
        HttpURLConnection connection = null;
        File dir = new File(dirPath);
        File temp = new File(dir, fileName + ".temp");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) return new Error(false, true);
            dir.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            File target = new File(dir, fileName);
            target.delete();
            if (!temp.renameTo(target)) throw new IOException("Could not move " + temp + " to " + target);
            return null;
        } catch (IOException e) {
            temp.delete();
            return new Error(true, false);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
