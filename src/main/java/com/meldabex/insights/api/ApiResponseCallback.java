package com.meldabex.insights.api;

import com.meldabex.insights.util.Log;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Custom callback class for the retrofit library.
 * On failure the error message is passed on to {@link #onError(String)}.
 */
public abstract class ApiResponseCallback<T> implements Callback<T> {

    /**
     * If we have an error we will pass the error message to the actual callback.
     *
     * @param errorMessage String An error message
     */
    public abstract void onError(String errorMessage);

    @Override
    public void onResponse(@NotNull Call<T> call, @NotNull Response<T> response) {
    }

    @Override
    public void onFailure(@NotNull Call<T> call, @NotNull Throwable t) {
        Log.error(ApiResponseCallback.class.getName(), "Error: " + t.getLocalizedMessage());
        onError(t.getLocalizedMessage());
    }

}
