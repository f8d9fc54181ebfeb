/*
 * Retrofit interface that POSTs a short-URL request to the relative "shorten" path, with headers
 * given on each call.
 */
package com.meldabex.shareproviders;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface ShortUrlApi {
    @POST("shorten")
    Call<ShortUrlResponse> shortenUrl(@Body ShortUrlRequest request, @HeaderMap HashMap<String, String> headerParams);
}
