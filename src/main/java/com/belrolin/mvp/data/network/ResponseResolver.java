package com.belrolin.mvp.data.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseResolver<T> implements Callback<T> {
    public static final String GENERIC_ERROR = "Something went wrong. Please try again later";

    public ResponseResolver() {
    }

    public abstract void onSuccess(T t);

    public abstract void onError(ApiError error);

    public abstract void onFailure(Throwable throwable);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            onError(new ApiError(response.code(), errorMessage(response.errorBody())));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(t);
    }

    private static String errorMessage(ResponseBody errorBody) {
        if (errorBody == null) {
            return GENERIC_ERROR;
        }
        try {
            JsonObject json = JsonParser.parseString(errorBody.string()).getAsJsonObject();
            if (json.has("message") && !json.get("message").isJsonNull()) {
                return json.get("message").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return GENERIC_ERROR;
    }
}
