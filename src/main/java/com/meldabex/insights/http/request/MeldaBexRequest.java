package com.meldabex.insights.http.request;

import com.meldabex.insights.construction.Injectable;
import com.meldabex.insights.construction.ServiceInjector;
import com.meldabex.insights.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Request encapsulating class to provide helper methods
 */
public class MeldaBexRequest {

    RequestListener listener;
    private okhttp3.Request request;

    private OkHttpClient httpClient;

    /**
     * Instantiates a new MeldaBex request.
     *
     * @param httpRequest the http request
     */
    public MeldaBexRequest(okhttp3.Request httpRequest) {
        Log.debug("MeldaBexRequest", "MeldaBexRequest() " + httpRequest.url());
        // httpClient is assigned only inside this callback, so it stays null until the injector
        // supplies an OkHttpClient; cancel() and execute() rely on it.
        ServiceInjector.inject(OkHttpClient.class, new Injectable<OkHttpClient>() {
            @Override
            public void inject(OkHttpClient instance) {
                httpClient = instance;
            }
        });
        request = httpRequest;
    }

    /**
     * Cancels call if the specified request id was set on the call or request.
     *
     * @param call Call from OkHttp
     * @param requestId Request Id associated with a Call or Request
     */
    private void cancelMatchedCall(okhttp3.Call call, Object requestId) {
        Log.debug("MeldaBexRequest", "cancelMatchedCall() ");
        if (requestId != null && requestId.equals(call.request().tag())) {
            call.cancel();
        }
    }

    /**
     * Cancel request based on the id set on request or pending call using that tag.
     */
    public void cancel() {
        Log.debug("MeldaBexRequest", "cancel() ");
        // With no tag there is nothing to match running calls against, so nothing is cancelled.
        if (request == null || request.tag() == null) {
            return;
        }

        Object tag = request.tag();
        // A call can be waiting or already in flight, so both lists are scanned. Any call whose
        // request carries an equal tag is cancelled, including calls made from other
        // MeldaBexRequest objects with the same tag.
        for (okhttp3.Call call : httpClient.dispatcher().queuedCalls()) {
            cancelMatchedCall(call, tag);
        }
        for (okhttp3.Call call : httpClient.dispatcher().runningCalls()) {
            cancelMatchedCall(call, tag);
        }
    }

    /**
     * Used for synchronous requests. Returns Http Response
     *
     * @return Response - Http Response
     * @throws IOException the io exception
     */
    public Response execute() throws IOException {
        Log.debug("MeldaBexRequest", "execute() ");
        if (request != null) {
            return getOkHttpClient().newCall(request).execute();
        }
        // Returns null instead of throwing when no request is set; callers must check.
        return null;
    }

    /**
     * Gets http request.
     *
     * @return the Request(Http Request)
     */
    public Request getHttpRequest() {
        Log.debug("MeldaBexRequest", "getHttpRequest() ");
        return request;
    }

    /**
     * Method to get override the OkHttpClient that already exists.
     *
     * @return OkHttpClient that is currently being used by Http Service, or a copy of it with the progress interceptor when a listener is set
     */
    protected OkHttpClient getOkHttpClient() {
        Log.debug("MeldaBexRequest", "getOkHttpClient() ");
        if(listener == null){
            return httpClient;
        }
        // A listener makes every call build a derived client, so the progress interceptor is not
        // added to the shared client or to other requests.
        return httpClient.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The body is wrapped after proceed() so progress is counted as the caller reads
                // the body, not while the call is made.
                Response response = chain.proceed(chain.request());
                return response.newBuilder() // it is called to attach a progress listener interceptor to a response.
                        .body(new ProgressResponseBody(response.body(), listener))
                        .build();
            }
        }).build();
    }

    /**
     * Returns the tag set on the request.
     *
     * @return Object used as the tag of the request, or null if none was set
     */
    public Object getRequestId() {
        Log.debug("MeldaBexRequest", "getRequestId() ");
        if (request.tag() != null) {
            return request.tag();
        }
        return null;
    }
}
