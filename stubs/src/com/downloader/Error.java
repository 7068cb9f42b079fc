// Stand-in for PRDownloader's Error (package com.downloader): why a download failed. A connection error is
// an I/O failure (no connection, broken stream, file not writable); a server error is a non-2xx HTTP status.
package com.downloader;

public class Error {
    private final boolean connectionError;
    private final boolean serverError;

    Error(boolean connectionError, boolean serverError) {
        this.connectionError = connectionError;
        this.serverError = serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public boolean isServerError() {
        return serverError;
    }
}
