/*
 * Retrofit endpoint that GETs the topics list from a full URL given per call, sending the caller's
 * headers plus a fixed JSON Content-Type, and returns the reply as an RxJava Observable.
 */
package com.meldabex.insights.homenew.topics.repository;

import com.meldabex.insights.homenew.topics.repository.entities.TopicsResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public interface TopicsClient {
    @GET
    @Headers("Content-Type: application/json")
    Observable<TopicsResponse> getTopics(@HeaderMap Map<String, String> headers, @Url String topicsUrl);
}
