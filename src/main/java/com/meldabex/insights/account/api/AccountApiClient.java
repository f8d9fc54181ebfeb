/*
 * Retrofit interface that GETs a location record from a full URL supplied by the caller, sends the
 * key as the api-key query parameter and returns an RxJava stream.
 */
package com.meldabex.insights.account.api;

import com.meldabex.insights.account.model.LocationDetail;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AccountApiClient {

    @GET
    @Headers({"Content-Type: application/json"})
    Observable<LocationDetail> fetchLocationDetail(@Url String baseUrl, @Query("api-key") String apiKey);
}
