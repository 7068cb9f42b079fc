/*
 * Immutable status code and message of a failed call; ResponseResolver uses code 0 when no
 * response arrived.
 */
package com.belrolin.mvp.retrofit;

public class APIError {
    private final int statusCode;
    private final String message;

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
