// Stand-in for PRDownloader (com.mindorks.android:prdownloader, package com.downloader), not served here.
// Here: download(url, dirPath, fileName).build().start(listener) fetches the URL over HTTP on a background
// thread into dirPath/fileName and reports the outcome on the main thread.
package com.downloader;

public final class PRDownloader {

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
