package com.meldabex.insights.http.request;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Factory for creating MeldaBexRequests
 */
public class RequestFactory
{
    /**
     * Helps to create request with only URL.
     *
     * @param uri the uri
     * @return MeldaBexRequest, or null if the uri is empty
     */
    public static MeldaBexRequest create(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        HttpUrl httpUrl = HttpUrl.parse(uri);
        okhttp3.Request request = new okhttp3.Request.Builder().
                url(httpUrl).
                tag(uri).
                build();
        return new MeldaBexRequest(request);
    }

    /**
     * Helps to create request with only URL.
     *
     * @param uri the uri
     * @param id  the id used to identify during Cancel
     * @return MeldaBexRequest, or null if the uri is empty
     */
    public static MeldaBexRequest createWithTag(String uri, int id) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        HttpUrl httpUrl = HttpUrl.parse(uri);
        okhttp3.Request request = new okhttp3.Request.Builder().
                url(httpUrl).
                tag(id).
                build();

        return new MeldaBexRequest(request);
    }

    /**
     * Helps to create request with URL and Headers.
     *
     * @param uri     the uri
     * @param headers the headers
     * @return MeldaBexRequest, or null if the uri is empty
     */
    public static MeldaBexRequest createWithHeaders(String uri, Map<String, String> headers) {
        if (!TextUtils.isEmpty(uri)) {
            HttpUrl httpUrl = HttpUrl.parse(uri);
            Headers httpHeaders = Headers.of(headers);
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(httpUrl)
                    .headers(httpHeaders)
                    .tag(uri)
                    .build();

            return new MeldaBexRequest(request);
        }
        return null;
    }

    /**
     * Helps to create request with URL, Headers and an Id.
     *
     * @param uri     the uri
     * @param headers the headers
     * @param id      the id used to identify during Cancel
     * @return MeldaBexRequest, or null if the uri is empty
     */
    public static MeldaBexRequest createWithHeadersAndTag(String uri, Map<String, String> headers, int id) {
        if (!TextUtils.isEmpty(uri)) {
            HttpUrl httpUrl = HttpUrl.parse(uri);
            Headers httpHeaders = Headers.of(headers);
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(httpUrl)
                    .headers(httpHeaders)
                    .tag(id)
                    .build();

            return new MeldaBexRequest(request);
        }
        return null;
    }

    /**
     * Helps to create request with URL, JSON Body and an Id.
     *
     * @param uri  the uri
     * @param body the body JSON Object
     * @param id   the id
     * @return MeldaBexRequest, or null if the uri or body is empty
     */
    public static MeldaBexRequest createWithJsonBody(String uri, JSONObject body, int id) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        HttpUrl httpUrl = HttpUrl.parse(uri);
        if (body == null || TextUtils.isEmpty(body.toString())) {
            return null;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        okhttp3.Request request = new okhttp3.Request.Builder().
                url(httpUrl).
                post(requestBody).
                tag(id).
                build();
        return new MeldaBexRequest(request);
    }

    /**
     * Helps to create request with URL, JSON Body and Headers.
     *
     * @param uri     the uri
     * @param body    the body JSON Object
     * @param headers the headers
     * @param id      the id used to identify during Cancel
     * @return MeldaBexRequest, or null if the uri is empty or the body is null
     */
    public static MeldaBexRequest createWithJsonBodyAndHeaders(String uri, JSONObject body, Map<String, String> headers, int id) {
        if (!TextUtils.isEmpty(uri)) {
            HttpUrl httpUrl = HttpUrl.parse(uri);

            if (body != null) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
                Headers httpHeaders = Headers.of(headers);
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(httpUrl)
                        .post(requestBody)
                        .headers(httpHeaders)
                        .tag(id)
                        .build();

                return new MeldaBexRequest(request);
            }
        }
        return null;
    }
}
