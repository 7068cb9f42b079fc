package com.belrolin.mvp.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.belrolin.mvp.fugudatabase.CommonData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    private static final Map<String, ApiInterface> apis = new HashMap<>();
    private static OkHttpClient httpClient;

    public static synchronized ApiInterface getApiInterface() {
        String baseUrl = CommonData.getOCServerUrl();
        ApiInterface api = apis.get(baseUrl);
        if (api == null) {
            api = retrofit(baseUrl).create(ApiInterface.class);
            apis.put(baseUrl, api);
        }
        return api;
    }

    /** Shared by both APIs; answers are delivered on the main thread. */
    public static synchronized Retrofit retrofit(String baseUrl) {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        Executor mainExecutor = command -> new Handler(Looper.getMainLooper()).post(command);
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .callbackExecutor(mainExecutor)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
