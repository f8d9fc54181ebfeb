/*
 * Retrofit interface for video data: each method issues a GET to a URL given at call time, sends
 * the caller's header map plus a fixed JSON Content-Type, and emits the converted response body
 * through an RxJava Observable.
 */
package com.meldabex.insights.homenew.multimedia.video.repository;

import com.meldabex.insights.data.BrightcoveVideo;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public interface VideoClient {

  @GET
  @Headers("Content-Type: application/json")
  @NotNull
  Observable<BrightcoveVideo> fetchBrightcoveVideo(@HeaderMap @NotNull Map<String, String> map, @Url @NotNull String url);

  /**
   * Same request shape as the other method; only the type the body is converted into differs.
   */
  @GET
  @Headers("Content-Type: application/json")
  @NotNull
  Observable<VideoResponse> fetchVideoResponse(@HeaderMap @NotNull Map<String, String> headerMap, @Url @NotNull String url);

}
