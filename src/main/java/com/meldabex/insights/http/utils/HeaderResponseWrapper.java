package com.meldabex.insights.http.utils;

import okhttp3.Response;

/**
 * Response wrapper to get headers and response body as well
 */
public class HeaderResponseWrapper extends ResponseWrapper {

    private Response response;

    /**
     * Sets response.
     *
     * @param response the response
     */
    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * Gets response.
     *
     * @return the response
     */
    public Response getResponse() {
        return response;
    }
}
