// Stand-in for PRDownloader's Error (package com.downloader): why a download failed, an I/O failure
// (connection error) or a non-2xx HTTP status (server error).
package com.downloader;

public class Error {
    private final boolean connectionError;

    Error(boolean connectionError) {
        this.connectionError = connectionError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public boolean isServerError() {
        return !connectionError;
    }
}
