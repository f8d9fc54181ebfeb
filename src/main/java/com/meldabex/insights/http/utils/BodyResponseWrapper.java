package com.meldabex.insights.http.utils;

import okhttp3.Headers;

/**
 * Response wrapper to get headers and response body as well
 */
public class BodyResponseWrapper extends ResponseWrapper {

    private Headers headers;
    private String bodyString;

    /**
     * Gets individual header specified by the name.
     *
     * @param name name of the Header whose value should be returned
     * @return the header
     */
    public String getHeader(String name) {
        return headers != null ? headers.get(name) : null;
    }

    /**
     * Sets headers.
     *
     * @param headers the headers
     */
    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    /**
     * Sets body.
     *
     * @param bodyString the body
     */
    public void setBody(String bodyString) {
        this.bodyString = bodyString;
    }

    /**
     * Gets body.
     *
     * @return body of type String
     */
    public String getBody() {
        return bodyString;
    }
}
