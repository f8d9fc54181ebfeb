/*
 * Downloads the body of a MeldaBexRequest into the file at filePath and reports the outcome as a
 * ResponseWrapper. run calls downloadFile, which executes the request. On a 200 it replaces any
 * existing file and streams the body into it with okio, and other statuses become result codes.
 * The cancelled flag is checked before the request runs and again before the listener is told, so
 * a cancelled download produces no completion callback.
 */
package com.meldabex.insights.http.agent;

import android.util.Log;

import com.bottlerocketstudios.groundcontrol.agent.AbstractAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.utils.ResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * Agent class to be used to download a file and write it on file system.
 * The completion is notified using the standard ResponseWrapper
 */
public class MeldaBexFileDownloadAgent extends AbstractAgent<ResponseWrapper, Void> {

    private static final String logTag = MeldaBexFileDownloadAgent.class.getSimpleName();
    private boolean cancelled;
    private MeldaBexRequest request;
    private String filePath;

    /**
     * Fixed by the constructor, and used both as the identifier suffix and as the success payload.
     */
    private int requestId = -1;

    @DebugLog
    @Override
    public String getUniqueIdentifier() {
        return MeldaBexFileDownloadAgent.class.getCanonicalName() + requestId;
    }

    @DebugLog
    @Override
    public void cancel() {
        cancelled = true;
        if (request != null) {
            request.cancel();
        }
    }

    @DebugLog
    @Override
    public void onProgressUpdateRequested() {

    }

    @DebugLog
    @Override
    public void run() {
        ResponseWrapper responseWrapper = new ResponseWrapper();
        if (request != null) {
            try {
                responseWrapper = downloadFile(request);
            } catch (IllegalArgumentException e) {
                Log.d(logTag, "Illegal argument exception while creating request");
            }
        }

        if (!cancelled) {
            getAgentListener().onCompletion(getUniqueIdentifier(), responseWrapper);
        }
    }

    @DebugLog
    private ResponseWrapper downloadFile(MeldaBexRequest request) {
        ResponseWrapper responseWrapper = new ResponseWrapper();
        if (cancelled) {
            // An early cancel returns an empty wrapper, which run then withholds because it
            // rechecks the flag.
            return responseWrapper;
        }

        Response response = null;
        if (request != null) {
            try {
                response = request.execute();
            } catch (IOException e) {
                // Only the exception is stored. response stays null, so the switch is skipped and
                // no result code is set.
                Log.e(logTag, "IOException executing request " + response, e);
                responseWrapper.setException(e);
            }
        }

        if (response != null) {
            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    File file = new File(filePath);
                    // An existing file is removed before the new sink opens the path.
                    if (file.exists()) {
                        file.delete();
                    }

                    // write response to file using okio package
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        // writeAll pulls the whole body source into the sink. Try-with-resources
                        // closes the sink before the finally block closes the body.
                        sink.writeAll(response.body().source());
                        // Payload and SUCCESS are set only once the whole body was written. A
                        // write failure leaves a wrapper with no result code and possibly a
                        // partial file.
                        responseWrapper.setPayload(requestId);
                        responseWrapper.setResultCode(ResultCode.SUCCESS);
                    } catch (IOException e) {
                        Log.e(logTag, "IOException while downloading");
                    } finally {
                        response.body().close();
                    }
                    break;
                // A 401 or any other status leaves the body unread and any existing file at
                // filePath untouched.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    responseWrapper.setResultCode(ResultCode.AUTH_FAILURE);
                    break;
                default:
                    responseWrapper.setResultCode(ResultCode.FAILURE);
            }
        }
        return responseWrapper;
    }

    @DebugLog
    public MeldaBexFileDownloadAgent(MeldaBexRequest request, String filePath, int requestId) {
        // Rejecting null here means every agent that is built has a request to run.
        if (request == null) {
            throw new IllegalArgumentException("request cannot be null");
        }
        this.request = request;
        this.requestId = requestId;
        this.filePath = filePath;
    }
}
