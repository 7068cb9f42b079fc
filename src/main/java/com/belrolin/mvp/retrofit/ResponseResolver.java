/*
 * Turns Retrofit's Callback into success or failure. A successful response with a body goes to
 * success, and anything else goes to failure as an APIError. Construction can show the activity's
 * loading dialog at once, and every outcome hides it before the subclass is called. Errors can
 * also be shown in a dialog unless the activity is finishing. The activity must be a BaseActivity
 * for loading or errors to appear.
 */
package com.belrolin.mvp.retrofit;

import android.app.Activity;

import com.belrolin.mvp.ui.base.BaseActivity;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseResolver<T> implements Callback<T> {
    public static final String GENERIC_ERROR = "Something went wrong. Please try again later";

    private final BaseActivity activity;
    private final boolean showLoading;
    private final boolean showError;

    public ResponseResolver() {
        this(null, false, false);
    }

    public ResponseResolver(Activity activity, boolean showLoading, boolean showError) {
        this.activity = activity instanceof BaseActivity ? (BaseActivity) activity : null;
        // Loading is only turned on with a BaseActivity, so hideLoading never calls into a null
        // activity.
        this.showLoading = showLoading && this.activity != null;
        this.showError = showError;
        if (this.showLoading) {
            this.activity.showLoading();
        }
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A successful status with no body counts as failure; its errorBody is null, so the
        // message becomes GENERIC_ERROR.
        if (response.isSuccessful() && response.body() != null) {
            hideLoading();
            success(response.body());
        } else {
            fail(new APIError(response.code(), errorMessage(response.errorBody())));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Code 0 marks that no HTTP response was obtained, for example on a network error.
        fail(new APIError(0, GENERIC_ERROR));
    }

    private void fail(APIError error) {
        hideLoading();
        if (showError && activity != null && !activity.isFinishing()) {
            activity.showErrorMessage(error.getMessage());
        }
        failure(error);
    }

    private void hideLoading() {
        if (showLoading) {
            activity.hideLoading();
        }
    }

    /** The error body's "message", else the generic text. */
    public static String errorMessage(ResponseBody errorBody) {
        // Reading consumes the body. A null body, non-JSON text or a missing "message" all land in
        // the catch; {"message":"Bad key"} yields Bad key.
        try {
            return JsonParser.parseString(errorBody.string()).getAsJsonObject().get("message").getAsString();
        } catch (Exception e) {
            return GENERIC_ERROR;
        }
    }
}
