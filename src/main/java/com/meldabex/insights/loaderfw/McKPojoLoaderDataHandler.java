/*
 * Holds the state of one HTTP-backed load: the request, response body wrapper, progress, status,
 * success flag and the delivery and auth-failure flags, read and written through the
 * McKLoaderDataHandlerI getters and setters. Subclasses supply T; this base reports no cache
 * support, skips pre-query, always broadcasts changes, and its query simply returns true.
 * processResponse checks the JSON body for error code "5" and, if it finds it, logs the user out
 * and records an auth failure. reset restores status, success, response and progress to their
 * initial values, but leaves the request and the delivery and auth-failure flags as they were.
 */
package com.meldabex.insights.loaderfw;

import android.content.Context;
import android.net.Uri;

import com.meldabex.insights.MeldaBexContentProvider;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ProgressData;
import com.meldabex.insights.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reusable implementation of a data handler for a POJO.
 *
 * @param <T> the Object that will be held.
 */
public abstract class McKPojoLoaderDataHandler<T> implements McKLoaderDataHandlerI<T>, Cloneable {
    private static final String TAG = McKPojoLoaderDataHandler.class.getSimpleName();
    private MeldaBexRequest request;
    private BodyResponseWrapper response;
    private LoaderStatus status = LoaderStatus.INITIALIZING;
    private ProgressData progress;
    private boolean success;
    private boolean mHasDelivered;
    private boolean mWasAuthFailure = false;

    @Override
    @SuppressWarnings("unchecked")
    public McKPojoLoaderDataHandler<T> clone() {
        McKPojoLoaderDataHandler<T> newDataHandler = null;
        try {
            // Object.clone makes a shallow copy, so the clone shares its request, response and
            // progress objects with this handler; if cloning were refused, null would be returned
            // after logging.
            newDataHandler = (McKPojoLoaderDataHandler<T>) super.clone();
        } catch (CloneNotSupportedException cnse) {
            Log.error(TAG, cnse.getLocalizedMessage());
        }
        return newDataHandler;

    }

    @Override
    public Uri getContentUri() {
        Uri cachedUri = null;
        // A null request throws NullPointerException here, which the RuntimeException catch turns
        // into a null result; a request without an HTTP request also yields null.
        try {
            if (getRequest().getHttpRequest() != null) {
                cachedUri = Uri.parse(getRequest().getHttpRequest().url().toString());
                // Converts the request URL into the provider's content URI.
                cachedUri = MeldaBexContentProvider.buildContentUri(cachedUri);
            }
        } catch (RuntimeException re) {
            Log.error(McKPojoLoaderDataHandler.class.getSimpleName(), "could not get a URI for a DataHandler");
            return null;
        }
        return cachedUri;
    }

    public ProgressData getHttpProgress() {
        return progress;
    }

    @Override
    public MeldaBexRequest getRequest() {
        return request;
    }

    public BodyResponseWrapper getResponse() {
        return response;
    }

    public LoaderStatus getStatus() {
        return status;
    }

    @Override
    public boolean hasDelieveredOnce() {
        return mHasDelivered;
    }

    @Override
    public boolean isCacheOk(Context c) {
        // by default no cache support
        return false;
    }

    @Override
    public boolean isComplete() {
        return LoaderStatus.COMPLETE == status;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public boolean loadCachedResultData(Context c) {
        // NOT Supported for this base class.
        // NOTE: this method will not be called as isCacheOk always returns false.
        return false;
    }

    @Override
    public void markAsDelievered() {
        mHasDelivered = true;
    }

    @Override
    public void postDeliveryCleanup(Context ctx) {
    }

    @Override
    public boolean processResponse(Context c) {
        // This local shadows the success field, so the outcome is only returned; the field changes
        // only through setSuccess.
        boolean success = true;
        BodyResponseWrapper response = getResponse();
        if (response != null) {
            String jsonString = response.getBody();
            try {
                JSONObject json = new JSONObject(jsonString);
                // A body without an "error" key defaults to "0", so it counts as a success.
                String error = json.optString("error", "0");
                // If unauthorized response is returned, log the user out.
                if ("5".equals(error)) {
                    // This flag is never cleared, not even by reset, so wasAuthFailure stays true
                    // for this handler from now on.
                    mWasAuthFailure = true;
                    UserManager.getInstance().logout(c);
                    success = false;
                }
            } catch (JSONException e) {
                // Unparseable JSON is only logged, and success stays true; for example, a non-JSON
                // body returns true, while a body of {"error":"5"} returns false.
                Log.error(TAG, "Error reading JSON Response:" + e.getMessage(), e);
            }
        } else {
            // response will be null if there was an error with the request.
            success = false;
        }
        return success;
    }

    @Override
    public boolean query(Context c) {
        return true;
    }

    @Override
    public void reset() {
        // The status goes back to INITIALIZING, so isComplete returns false until
        // setStatus(COMPLETE) is called again.
        setStatus(LoaderStatus.INITIALIZING);
        setSuccess(false);
        setResponse(null);
        setHttpProgress(null);
    }

    @Override
    public void setHttpProgress(ProgressData p) {
        progress = p;
    }

    @Override
    public void setRequest(MeldaBexRequest r) {
        request = r;
    }

    @Override
    public void setResponse(BodyResponseWrapper r) {
        response = r;
    }

    @Override
    public void setStatus(LoaderStatus s) {
        status = s;
    }

    @Override
    public void setSuccess(boolean s) {
        success = s;
    }

    @Override
    public boolean shouldBroadcastChanges() {
        return true;
    }

    @Override
    public boolean shouldPreQuery() {
        return false;
    }

    @Override
    public boolean wasAuthFailure() {
        return mWasAuthFailure;
    }
}
