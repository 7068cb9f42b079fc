/*
 * Builds Retrofit service proxies and caches them by interface, callback mode and base URL, so
 * each combination is built once per process. getApiInterface asks for the chat API at the stored
 * server URL, with callbacks on the main thread.
 */
package com.belrolin.mvp.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.belrolin.mvp.fugudatabase.CommonData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    private static final Map<String, Object> apis = new HashMap<>();

    public static ApiInterface getApiInterface() {
        return create(ApiInterface.class, CommonData.getOCServerUrl(), true);
    }

    /** Cached per base URL, so tests can change it; answers come on the main thread when asked. */
    public static synchronized <T> T create(Class<T> api, String baseUrl, boolean mainThreadCallbacks) {
        // For example, ApiInterface with main-thread callbacks gives
        // com.belrolin.mvp.retrofit.ApiInterfacetrue followed by the URL.
        String key = api.getName() + mainThreadCallbacks + baseUrl;
        if (!apis.containsKey(key)) {
            Handler handler = new Handler(Looper.getMainLooper());
            // Runnable::run delivers callbacks on the OkHttp thread that finished the call.
            Executor executor = mainThreadCallbacks ? handler::post : Runnable::run;
            apis.put(key, new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(executor)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(api));
        }
        return api.cast(apis.get(key));
    }
}
