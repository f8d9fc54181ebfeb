/*
 * Declares a Retrofit endpoint that POSTs a reading-list payload as JSON and emits the response as
 * a Gson JsonObject.
 */
package com.meldabex.insights.readinglist;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ReadingListApiClient {
    /**
     * The JSON content type is fixed here, while auth and other headers, and the target URL, come
     * from the caller.
     */
    @Headers({
        "Content-Type: application/json"
    })
    @POST
    Observable<JsonObject> postReadingList(@HeaderMap Map<String, String> headers,
                                           @Url String url,
                                           @Body ReadingListRequestPayload requestPayload);
}
