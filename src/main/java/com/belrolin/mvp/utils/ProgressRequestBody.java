/*
 * Streams a file into an OkHttp request in 8 KB chunks and posts the percentage sent, an error, or
 * completion to UploadCallbacks on the main thread. A null mime type is sent as
 * application/octet-stream.
 */
package com.belrolin.mvp.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** A file request body that reports upload progress (0-100) on the main thread. */
public class ProgressRequestBody extends RequestBody {
    private final File file;
    private final MediaType mediaType;
    private final UploadCallbacks listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    public ProgressRequestBody(File file, String mimeType, UploadCallbacks listener) {
        this.file = file;
        this.mediaType = MediaType.parse(mimeType == null ? "application/octet-stream" : mimeType);
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long uploaded = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // The percentage is bytes sent over the file size, so 4096 of 16384 bytes gives
                // 25. Only changes are posted, so one writeTo posts at most 101 updates.
                int percent = (int) (100 * uploaded / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    handler.post(() -> listener.onProgressUpdate(percent));
                }
            }
        } catch (IOException e) {
            // The exception is rethrown after onError so that OkHttp still fails the request.
            handler.post(listener::onError);
            throw e;
        }
        // Posted only after the read loop ends without an IOException.
        handler.post(listener::onFinish);
    }
}
