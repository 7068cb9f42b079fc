/*
 * Retrofit declaration of three POST calls to the account server. Each call sends the app version
 * and device type as headers along with a map body, and returns an unstarted Call to enqueue or
 * execute.
 */
package com.belrolin.mvp.data.network;

import com.belrolin.mvp.data.model.fcCommon.FcCommonResponse;
import com.belrolin.mvp.data.model.object.ObjectResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiInterface {
    /**
     * These are header names; emailLogin sends no access_token header, while the other two calls
     * take a token.
     */
    String TOKEN = "access_token";
    String VERSION = "app_version";
    String TYPE = "device_type";

    @POST("user/accessTokenLogin")
    Call<FcCommonResponse> accessTokenLogin(@Header(TOKEN) String token, @Header(VERSION) int version, @Header(TYPE) String type, @Body Map<String, Object> body);

    @POST("workspace/create")
    Call<ObjectResponse> createWorkspace(@Header(TOKEN) String token, @Header(VERSION) int version, @Header(TYPE) String type, @Body Map<String, Object> body);

    @POST("user/emailLogin")
    Call<FcCommonResponse> emailLogin(@Header(VERSION) int version, @Header(TYPE) String type, @Body Map<String, Object> body);
}
