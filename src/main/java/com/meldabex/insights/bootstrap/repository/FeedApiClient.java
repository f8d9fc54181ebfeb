/*
 * Retrofit declarations of the HTTP calls for feed, home page, configuration, navigation
 * preference and video data, plus posting user authentication. Every method takes the full request
 * URL through @Url, so each call picks its own endpoint. Each returns an Observable that emits the
 * parsed response body.
 */
package com.meldabex.insights.bootstrap.repository;

import com.google.gson.JsonObject;
import com.meldabex.insights.auth.UserAuthResponse;
import com.meldabex.insights.data.BrightcoveVideo;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FeedApiClient {

    @GET
    @Headers("Content-Type: application/json")
    Observable<JsonObject> getUrl(@Url String url);


    @POST
    @Headers("Content-Type: application/json")
    Observable<UserAuthResponse> postUserAuth(@Url String url, @Body JsonObject requestBody);

    /**
     * The device id is appended to the given URL as a deviceid query parameter.
     */
    @GET
    @Headers("Content-Type: application/json")
    Observable<JsonObject> getByDeviceId(@Url String url, @Query("deviceid") String deviceId);

    /**
     * Headers in the map are added to this request alongside the fixed Content-Type header.
     */
    @GET
    @Headers("Content-Type: application/json")
    Observable<JsonObject> getWithHeaders(@HeaderMap Map<String, String> headers, @Url String url);

    @GET
    @Headers("Content-Type: application/json")
    Observable<JsonObject> getHomePage(@Url String url);

    @GET
    @Headers("Content-Type: application/json")
    Observable<JsonObject> getNavigationPreferences(@HeaderMap Map<String, String> headers, @Url String url);

    @GET
    @Headers("Content-Type: application/json")
    Observable<JsonObject> getFeedConfig(@Url String url);

    /**
     * No fixed Content-Type header is declared here, so only the headers passed in the map are
     * sent, and the body is parsed as a BrightcoveVideo.
     */
    @GET
    Observable<BrightcoveVideo> getBrightCoveVideo(@HeaderMap Map<String, String> headers, @Url String url);

    @GET
    @Headers("Content-Type: application/json")
    Observable<JsonObject> getVideoList(@Url String url);
}
