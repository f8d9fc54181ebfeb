/*
 * Retrofit interface for saved articles: a GET lists them and a POST asks for one to be deleted.
 * Both send to a URL and header map chosen by the caller, add a fixed JSON Content-Type, and
 * return RxJava Observables.
 */
package com.meldabex.insights.homenew.savedarticles.repository;

import com.google.gson.JsonObject;
import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleDeleteRequestPayload;
import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticlesResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface SavedArticleApiClient {

  @GET
  @Headers("Content-Type: application/json")
  @NotNull
  Observable<SavedArticlesResponse> fetchSavedArticles(@HeaderMap @NotNull Map<String, String> headerMap, @Url @NotNull String url);

  /**
   * Deletion is sent as a POST with the payload serialized as the request body. The reply is left
   * as a raw JsonObject rather than a typed model, so callers read its fields by name.
   */
  @POST
  @Headers("Content-Type: application/json")
  @NotNull
  Observable<JsonObject> deleteSavedArticle(@HeaderMap @NotNull Map<String, String> headerMap, @Url @NotNull String url, @Body @NotNull SavedArticleDeleteRequestPayload articleDeleteRequestPayload);

}
