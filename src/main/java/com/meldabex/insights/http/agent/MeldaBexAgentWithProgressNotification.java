/*
 * Executes a MeldaBexRequest and forwards both its progress and its final result to the agent
 * listener. It implements RequestListener so progress, responses and errors can be pushed to it.
 * Results reach the listener two ways. run fetches and maps the response through handleResponse,
 * while onResponse and onError deliver outcomes arriving through the callbacks. Every path checks
 * the shared cancelled flag and stays silent once cancel has been called. The identifier is built
 * from the request's id, or from its URL when there is none.
 */
package com.meldabex.insights.http.agent;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bottlerocketstudios.groundcontrol.agent.AbstractAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestListener;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ProgressData;
import com.meldabex.insights.http.utils.ResultCode;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class MeldaBexAgentWithProgressNotification extends AbstractAgent<BodyResponseWrapper, ProgressData>
        implements RequestListener {
    private static final String logTag = MeldaBexAgentWithProgressNotification.class.getSimpleName();
    private boolean cancelled;
    private MeldaBexRequest request;

    private String requestId;

    /**
     * The request's id is read for the log line right away, so a null request fails here.
     */
    public MeldaBexAgentWithProgressNotification(@NonNull MeldaBexRequest requestWithProgressNotification) {
        Log.d(logTag,"MeldaBexAgentWithProgressNotification() "+ requestWithProgressNotification.getRequestId());
        this.request = requestWithProgressNotification;
    }

    private BodyResponseWrapper fetchResponse(MeldaBexRequest request) {
        Log.d(logTag,"fetchResponse() "+requestId);
        BodyResponseWrapper bodyResponseWrapper = new BodyResponseWrapper();
        if (cancelled) {
            Log.d(logTag,"Request cancelled.. returning empty wrapper.. Request ID "+ requestId);
            // run checks the flag again afterwards, so this empty wrapper is not delivered.
            return bodyResponseWrapper;
        }

        Response response = null;
        if (request != null) {
            try {
                response = request.execute();
            } catch (IOException e) {
                Log.e(logTag, "IOException executing request " + requestId, e);
                bodyResponseWrapper.setException(e);
                // Returns at once with only the exception set, so neither a result code nor a body
                // reaches the listener.
                return bodyResponseWrapper;
            }
        }

        // A null request leaves response null, which handleResponse turns into an empty wrapper.
        bodyResponseWrapper = handleResponse(response);
        return bodyResponseWrapper;
    }

    private BodyResponseWrapper handleResponse(Response response) {
        Log.d(logTag,"handleResponse() "+ requestId);
        // A new wrapper is built for each response, so nothing from fetchResponse's wrapper
        // carries over.
        BodyResponseWrapper bodyResponseWrapper = new BodyResponseWrapper();
        if (response!=null) {
            switch (response.code()) {
                // Body, payload and SUCCESS are set only after the body string is read. A 200 with
                // a null or unreadable body therefore yields a wrapper with no result code.
                case HttpURLConnection.HTTP_OK:
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            bodyResponseWrapper.setBody(response.body().string());
                            // The payload here is the request's own id, not an integer counter.
                            bodyResponseWrapper.setPayload(request.getRequestId());
                            bodyResponseWrapper.setResultCode(ResultCode.SUCCESS);
                        } catch (IOException e) {
                            Log.i(logTag, "Fetch failed");
                        } finally {
                            response.body().close();
                        }
                    }
                    break;
                // 401 and every other status set only a result code and do not read the body.
                // Unexpected codes are also logged.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    bodyResponseWrapper.setResultCode(ResultCode.AUTH_FAILURE);
                    break;
                default:
                    bodyResponseWrapper.setResultCode(ResultCode.FAILURE);
                    Log.e(logTag, "Failure occurred.. "+response.code());
            }
        }
        return bodyResponseWrapper;
    }

    @Override
    public void onProgress(ProgressData progressData) {
        Log.d(logTag,"onProgress() "+requestId);
        if (!cancelled) {
            // getAgentListener() is not null-checked here or in the other callbacks, so a listener
            // must be attached before the request reports back.
            getAgentListener().onProgress(getUniqueIdentifier(), progressData);
        }
    }

    @Override
    public void onResponse(Response response) {
        Log.d(logTag,"onResponse() "+requestId);
        if (!cancelled) {
            // Uses the same status mapping as run, so both delivery paths give identical wrappers
            // for the same response.
            BodyResponseWrapper bodyResponseWrapper = handleResponse(response);
            getAgentListener().onCompletion(getUniqueIdentifier(), bodyResponseWrapper);
        }
    }

    @Override
    public String getUniqueIdentifier() {
        Log.d(logTag,"getUniqueIdentifier() "+ requestId);
        // A request id of "42" gives the class name followed by 42. With a null id the full URL is
        // used instead, so two id-less requests to one URL share an identifier.
        if (request.getRequestId() != null) {
            return MeldaBexAgentWithProgressNotification.class.getCanonicalName() + request.getRequestId();
        } else {
            return MeldaBexAgentWithProgressNotification.class.getCanonicalName() + request.getHttpRequest().url();
        }
    }

    @Override
    public void cancel() {
        Log.d(logTag,"cancel() "+ requestId);
        // Set before cancelling the request so that any callback the cancel triggers is already
        // suppressed.
        cancelled = true;

        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onError() {
        Log.d(logTag,"onFailure() "+ requestId);
        if (!cancelled) {
            // A failure reported through the callback carries an empty wrapper with no exception
            // or result code.
            getAgentListener().onCompletion(getUniqueIdentifier(), new BodyResponseWrapper());
        }
    }

    @Override
    public void onProgressUpdateRequested() {

    }

    @Override
    public void run() {
        Log.d(logTag,"run() "+requestId );
        BodyResponseWrapper bodyResponseWrapper = new BodyResponseWrapper();
        if (request != null) {
            try {
                bodyResponseWrapper = fetchResponse(request);
            } catch (IllegalArgumentException e) {
                Log.i(logTag, "Illegal argument exception while creating request");
            }
        }

        // A cancel that arrives during the fetch suppresses the completion even when a response
        // was obtained.
        if (!cancelled) {
            getAgentListener().onCompletion(getUniqueIdentifier(), bodyResponseWrapper);
        }
    }
}
