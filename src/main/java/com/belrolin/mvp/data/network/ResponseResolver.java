/*
 * Retrofit callback that routes every result to exactly one of onSuccess, onError or onFailure.
 */
package com.belrolin.mvp.data.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseResolver<T> implements Callback<T> {
    public static final String GENERIC_ERROR = com.belrolin.mvp.retrofit.ResponseResolver.GENERIC_ERROR;

    public abstract void onSuccess(T t);

    public abstract void onError(ApiError error);

    public abstract void onFailure(Throwable throwable);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A successful status with an empty body also goes to onError; for example, a 204 reply
        // yields an ApiError with code 204.
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            onError(new ApiError(response.code(), com.belrolin.mvp.retrofit.ResponseResolver.errorMessage(response.errorBody())));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Network and conversion exceptions reach the one-argument onFailure unchanged.
        onFailure(t);
    }
}
