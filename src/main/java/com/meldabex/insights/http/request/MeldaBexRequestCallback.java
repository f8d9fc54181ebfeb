/*
 * Adapts OkHttp's async Callback to a MeldaBexRequest's RequestListener, forwarding success as
 * onResponse and failure as onError; a call whose request has no listener is dropped after
 * logging.
 */
package com.meldabex.insights.http.request;

import com.meldabex.insights.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback that forwards async request results to the request's listener
 */

class MeldaBexRequestCallback implements Callback {

    /**
     * Must be assigned before the call is enqueued, since both callbacks read its listener.
     */
    MeldaBexRequest request;

    @Override
    public void onFailure(Call call, IOException e) {
        Log.error("MeldaBexRequest", e.getLocalizedMessage());

        if (request.listener != null) {
            request.listener.onError();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (request.listener != null) {
            request.listener.onResponse(response);
        }
    }
}
