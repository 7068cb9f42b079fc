package com.belrolin.mvp.data.network;

import com.belrolin.mvp.data.model.fcCommon.FcCommonResponse;
import com.belrolin.mvp.data.model.object.ObjectResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiInterface {
    String ACCESS_TOKEN = "access_token";
    String APP_VERSION = "app_version";
    String DEVICE_TYPE = "device_type";

    @POST("user/accessTokenLogin")
    Call<FcCommonResponse> accessTokenLogin(@Header(ACCESS_TOKEN) String accessToken,
                                            @Header(APP_VERSION) int appVersion,
                                            @Header(DEVICE_TYPE) String deviceType,
                                            @Body Map<String, Object> map);

    @POST("workspace/create")
    Call<ObjectResponse> createWorkspace(@Header(ACCESS_TOKEN) String accessToken,
                                         @Header(APP_VERSION) int appVersion,
                                         @Header(DEVICE_TYPE) String deviceType,
                                         @Body Map<String, Object> map);

    @POST("user/emailLogin")
    Call<FcCommonResponse> emailLogin(@Header(APP_VERSION) int appVersion,
                                      @Header(DEVICE_TYPE) String deviceType,
                                      @Body Map<String, Object> map);
}
