package com.meldabex.insights.api;

import com.meldabex.insights.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

public final class ApiLogger implements HttpLoggingInterceptor.Logger {

    public final static ApiLogger instance = new ApiLogger();

    // private constructor is used to ensure that only a single instance is created
    private ApiLogger() {
    }

    @Override
    public final void log(String message) {
        Log.debug("ApiClient", message);
    }
}
