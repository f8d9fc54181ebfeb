/*
 * Retrofit declaration of a GET request that loads one Article as an RxJava Observable from a
 * caller-supplied URL with an articleId query parameter.
 */
package com.meldabex.insights.article.api;

import com.meldabex.insights.data.Article;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PostApiClient {
    @Headers("Content-Type: application/json")
    @GET
    Observable<Article> fetchArticle(@Url String articleApiUrl,
                                                       @Query("articleId") String articleId);
}
