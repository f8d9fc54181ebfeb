/*
 * Retrofit interface that fetches a section feed with GET from a per-call URL, given through @Url,
 * and emits the raw JSON object as an RxJava Observable.
 */
package com.meldabex.insights.homenew.multimedia.podcast.repository;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public interface SectionFeedApiClient {

  @GET
  @Headers("Content-Type: application/json")
  @NotNull
  Observable<JsonObject> fetchSectionFeed(@NotNull @Url String endUrl);

}
