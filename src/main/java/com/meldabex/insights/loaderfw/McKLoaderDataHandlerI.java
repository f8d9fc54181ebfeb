package com.meldabex.insights.loaderfw;

import android.content.Context;
import android.net.Uri;

import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ProgressData;

public interface McKLoaderDataHandlerI<T> {

    /**
     * Creates a copy of the given data.
     *
     * @param data
     * @return a clone of the data passed in
     * @throws CloneNotSupportedException clients should throw this exception if clone is not supported.
     */
    public T cloneData(T data) throws CloneNotSupportedException;

    public T createNullData();
    public Uri getContentUri();
    public MeldaBexRequest getRequest();
    public T getResultData();
    public boolean hasDelieveredOnce();
    public boolean isCacheOk(Context context);
    public boolean isComplete();
    public boolean isSuccess();
    public boolean loadCachedResultData(Context context);
    public void markAsDelievered();
    public void postDeliveryCleanup(Context context);
    public boolean processResponse(Context context);
    public boolean query(Context context);
    public void reset();
    public void setHttpProgress(ProgressData progress);
    public void setRequest(MeldaBexRequest request);
    public void setResponse(BodyResponseWrapper result);
    public void setStatus(LoaderStatus status);
    public void setSuccess(boolean success);
    public boolean shouldBroadcastChanges();
    public boolean shouldPreQuery();
    public boolean wasAuthFailure();
}
