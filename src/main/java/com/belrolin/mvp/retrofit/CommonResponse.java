/*
 * Gson-filled status and message for endpoints that return nothing more.
 */
package com.belrolin.mvp.retrofit;

public class CommonResponse {
    public Integer statusCode;
    public String message;
}
