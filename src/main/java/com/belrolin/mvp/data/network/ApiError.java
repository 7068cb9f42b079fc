/*
 * The APIError subtype that this package's ResponseResolver builds from a status code and a
 * message.
 */
package com.belrolin.mvp.data.network;

public class ApiError extends com.belrolin.mvp.retrofit.APIError {
    public ApiError(int statusCode, String message) {
        super(statusCode, message);
    }
}
