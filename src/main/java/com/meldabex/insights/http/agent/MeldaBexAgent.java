/*
 * Runs one MeldaBexRequest, blocking inside run, and reports the outcome to the agent listener as
 * a BodyResponseWrapper. run calls fetchResponse, which executes the request and maps the HTTP
 * status to a result code. For every status except 401 it reads headers and body through
 * processResponse. A shared cancelled flag is checked before the request executes, and cancel also
 * cancels the request itself. The identifier handed to the listener is the class name followed by
 * requestId.
 */
package com.meldabex.insights.http.agent;

import android.util.Log;

import com.bottlerocketstudios.groundcontrol.agent.AbstractAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;

import hugo.weaving.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * This Agent class can be used to execute requests synchronously.
 */
public class MeldaBexAgent extends AbstractAgent<BodyResponseWrapper, Void> {

    private static final String logTag = MeldaBexAgent.class.getSimpleName();
    private boolean cancelled;
    private MeldaBexRequest request;

    /**
     * Both constructors overwrite this, with either the caller's id or the request's identity
     * hash. Two agents with the same id therefore share one identifier.
     */
    private int requestId = -1;

    @DebugLog
    @Override
    public String getUniqueIdentifier() {
        Log.d(logTag,"getUniqueIdentifier()");
        return MeldaBexAgent.class.getCanonicalName() + requestId;
    }

    @DebugLog
    @Override
    public void cancel() {
        Log.d(logTag,"cancel()");
        // The flag only stops a fetch that has not yet begun, so the request is also cancelled for
        // the case where execution is already under way.
        cancelled = true;
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onProgressUpdateRequested() {

    }

    @DebugLog
    private BodyResponseWrapper fetchResponse(MeldaBexRequest request) {
        Log.d(logTag,"fetchResponse()");
        BodyResponseWrapper bodyResponseWrapper = new BodyResponseWrapper();
        if (cancelled) {
            // A cancelled fetch returns a wrapper with no payload, result code or exception.
            return bodyResponseWrapper;
        }
        // Set before executing so that failed attempts still carry the requestId.
        bodyResponseWrapper.setPayload(requestId);

        Response response = null;
        if (request != null) {
            try {
                response = request.execute();
            } catch (IOException e) {
                Log.e(logTag, "IOException executing request " + response, e);
                bodyResponseWrapper.setException(e);
            }
        }

        if(response!=null) {
            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    processResponse(response, bodyResponseWrapper);
                    // A 200 whose body could not be read still counts as FAILURE, because
                    // processResponse records the read error in the wrapper.
                    bodyResponseWrapper.setResultCode(bodyResponseWrapper.getException() == null ? ResultCode.SUCCESS : ResultCode.FAILURE);
                    break;
                // A 401 is reported as AUTH_FAILURE without reading its headers or body.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    bodyResponseWrapper.setResultCode(ResultCode.AUTH_FAILURE);
                    break;
                default:
                    processResponse(response, bodyResponseWrapper);
                    bodyResponseWrapper.setResultCode(ResultCode.FAILURE);
                    break;
            }
        }

        return bodyResponseWrapper;
    }

    private void processResponse(Response response, BodyResponseWrapper bodyResponseWrapper) {
        bodyResponseWrapper.setHeaders(response.headers());
        ResponseBody body = response.body();
        if(body!=null) {
            try {
                bodyResponseWrapper.setBody(body.string());
            } catch (IOException e) {
                Log.i(logTag, "Fetch failed" + response);
                bodyResponseWrapper.setException(e);
            } finally {
                // Runs in finally so the body is released whether string() succeeded or threw.
                body.close();
            }
        }
    }

    @DebugLog
    @Override
    public void run() {
        Log.d(logTag,"run()");
        BodyResponseWrapper bodyResponseWrapper = new BodyResponseWrapper();
        if (request != null && !cancelled) {
            try {
                bodyResponseWrapper = fetchResponse(request);
            } catch (IllegalArgumentException e) {
                Log.i(logTag, "Illegal argument exception while creating request");
            }
        }

        // Unlike the other agents in this package, a cancelled run still reports completion, with
        // an empty wrapper. With no listener the result is simply dropped.
        if (getAgentListener() != null) {
            getAgentListener().onCompletion(getUniqueIdentifier(), bodyResponseWrapper);
        }
    }

    public MeldaBexAgent(MeldaBexRequest request) {
        // request must not be null, since its id is read for this log line before it is stored.
        Log.d(logTag,"MeldaBexAgent() "+ request.getRequestId());
        this.request = request;
        // The identity hash gives each request object its own id in practice, though two objects
        // can share a hash.
        this.requestId = System.identityHashCode(request);
    }

    public MeldaBexAgent(MeldaBexRequest request, int requestId) {
        Log.d(logTag,"MeldaBexAgent() "+ request.getRequestId());
        this.request = request;
        this.requestId = requestId;
    }
}
