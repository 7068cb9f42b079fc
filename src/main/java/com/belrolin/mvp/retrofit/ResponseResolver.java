package com.belrolin.mvp.retrofit;

import android.app.Activity;

import com.belrolin.mvp.ui.base.BaseActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseResolver<T> implements Callback<T> {
    public static final String GENERIC_ERROR = "Something went wrong. Please try again later";

    private final Activity activity;
    private final boolean showLoading;
    private final boolean showError;

    public ResponseResolver() {
        this(null, false, false);
    }

    public ResponseResolver(Activity activity, boolean showLoading, boolean showError) {
        this.activity = activity;
        this.showLoading = showLoading;
        this.showError = showError;
        if (showLoading && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading();
        }
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        hideLoading();
        if (response.isSuccessful() && response.body() != null) {
            success(response.body());
        } else {
            dispatchFailure(new APIError(response.code(), errorMessage(response.errorBody())));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        hideLoading();
        dispatchFailure(new APIError(0, GENERIC_ERROR));
    }

    private void dispatchFailure(APIError error) {
        if (showError && activity instanceof BaseActivity && !activity.isFinishing()) {
            ((BaseActivity) activity).showErrorMessage(error.getMessage());
        }
        failure(error);
    }

    private void hideLoading() {
        if (showLoading && activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }

    static String errorMessage(ResponseBody errorBody) {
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
