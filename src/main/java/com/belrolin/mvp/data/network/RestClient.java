package com.belrolin.mvp.data.network;

import com.belrolin.mvp.fugudatabase.CommonData;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class RestClient {
    private static final Map<String, ApiInterface> apis = new HashMap<>();

    public static synchronized ApiInterface getApiInterface(boolean mainThreadCallbacks) {
        String baseUrl = CommonData.getAccountServerUrl();
        String key = baseUrl + "|" + mainThreadCallbacks;
        ApiInterface api = apis.get(key);
        if (api == null) {
            Retrofit retrofit = com.belrolin.mvp.retrofit.RestClient.retrofit(baseUrl);
            if (!mainThreadCallbacks) {
                retrofit = retrofit.newBuilder().callbackExecutor(Runnable::run).build();
            }
            api = retrofit.create(ApiInterface.class);
            apis.put(key, api);
        }
        return api;
    }
}
