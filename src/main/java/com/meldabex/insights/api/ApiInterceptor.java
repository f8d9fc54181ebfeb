/*
 * Sets a fixed User-Agent header on every outgoing request before passing it down the interceptor
 * chain.
 */
package com.meldabex.insights.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class ApiInterceptor implements Interceptor {

    /**
     * Adds the User-Agent header to every request.
     *
     * @param chain Interceptor Chain
     * @return Response
     */
    @Override
    @NotNull
    public Response intercept(@NotNull Chain chain) throws IOException {
        // Requests are immutable, so a copy is built to change headers.
        Request.Builder requestBuilder = chain.request().newBuilder();

        String version = "4.21";
        String userAgent = "ContosoReader/Android/PROD/" + version.replace(".dbg", "");

        // header() replaces any existing User-Agent rather than adding a second one.
        requestBuilder.header("User-Agent", userAgent);

        return chain.proceed(requestBuilder.build());
    }
}
