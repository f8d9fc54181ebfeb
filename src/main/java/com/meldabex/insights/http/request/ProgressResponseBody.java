/*
 * Wraps another OkHttp response body so that its bytes are read through a ProgressSource, which is
 * given this body. Content type and content length are passed straight through from the wrapped
 * body.
 */
package com.meldabex.insights.http.request;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

/**
 * This class provides functionality to use a custom response body that supports progress.
 */

public class ProgressResponseBody extends ResponseBody {

    final ResponseBody responseBody;
    final RequestListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, RequestListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The buffered source is built once on first use and then cached, so later source() calls
        // return the same buffer instead of wrapping the underlying source again.
        if (bufferedSource == null) {
            BufferedSource source = responseBody.source();
            bufferedSource = Okio.buffer(new ProgressSource(this, source));
        }
        return bufferedSource;
    }
}
