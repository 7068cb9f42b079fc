// Stand-in for PRDownloader's OnDownloadListener (package com.downloader): one download's outcome, on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
