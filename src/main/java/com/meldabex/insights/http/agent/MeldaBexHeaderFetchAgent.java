/*
 * Executes a MeldaBexRequest and hands its Response to the listener inside a
 * HeaderResponseWrapper, with the HTTP status mapped to a result code. The body is never read
 * here. cancel only sets a flag, which run checks before executing and again before notifying. A
 * cancelled agent therefore reports nothing, but a request already executing is not cancelled.
 */
package com.meldabex.insights.http.agent;

import android.util.Log;

import com.bottlerocketstudios.groundcontrol.agent.AbstractAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.utils.HeaderResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Response;

public class MeldaBexHeaderFetchAgent extends AbstractAgent<HeaderResponseWrapper, Void> {
    private static final String logTag = MeldaBexHeaderFetchAgent.class.getSimpleName();
    private MeldaBexRequest request;
    private boolean cancelled;
    private int requestId = -1;

    private HeaderResponseWrapper fetchHeaders(MeldaBexRequest request) {
        HeaderResponseWrapper headerResponseWrapper = new HeaderResponseWrapper();
        Response response = null;
        if (request != null) {
            try {
                response = request.execute();
            } catch (IOException e) {
                Log.e(logTag, "IOException executing request ", e);
                // The exception is recorded without a result code, because response stays null and
                // the switch is skipped.
                headerResponseWrapper.setException(e);
            }
        }

        if (response != null) {
            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    // On 200 the whole Response, body included, is passed on unclosed, so the
                    // receiver of the wrapper is left to close it.
                    headerResponseWrapper.setResponse(response);
                    headerResponseWrapper.setPayload(requestId);
                    headerResponseWrapper.setResultCode(ResultCode.SUCCESS);
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // Non-200 responses are not stored, so only the result code reaches the
                    // listener.
                    headerResponseWrapper.setResultCode(ResultCode.AUTH_FAILURE);
                    break;
                default:
                    headerResponseWrapper.setResultCode(ResultCode.FAILURE);
            }
        }

        return headerResponseWrapper;
    }

    @Override
    public String getUniqueIdentifier() {
        // A requestId of 7 gives the canonical class name followed directly by 7.
        return MeldaBexHeaderFetchAgent.class.getCanonicalName() + requestId;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onProgressUpdateRequested() {

    }

    @Override
    public void run() {
        // A cancel before run starts skips the request entirely and sends no completion.
        if (cancelled) {
            return;
        }
        HeaderResponseWrapper headerResponseWrapper = new HeaderResponseWrapper();
        try {
            headerResponseWrapper = fetchHeaders(request);
        } catch (IllegalArgumentException e) {
            Log.i(logTag, "Illegal argument exception while creating request");
        }

        if (!cancelled) {
            getAgentListener().onCompletion(getUniqueIdentifier(), headerResponseWrapper);
        }
    }

    public MeldaBexHeaderFetchAgent(MeldaBexRequest request, int requestId) {
        // Refusing null keeps fetchHeaders from returning an empty wrapper with no result code for
        // a missing request.
        if (request == null) {
            throw new IllegalArgumentException();
        }
        this.request = request;
        this.requestId = requestId;
    }
}
