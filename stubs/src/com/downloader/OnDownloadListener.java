// Stand-in for PRDownloader's OnDownloadListener (package com.downloader): the outcome of one download,
// called on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
