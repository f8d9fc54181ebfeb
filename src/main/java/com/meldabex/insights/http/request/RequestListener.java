package com.meldabex.insights.http.request;

import com.meldabex.insights.http.utils.ProgressData;

import okhttp3.Response;

/**
 * Interface class to register for all async requests
 */

public interface RequestListener {

    public void onProgress(ProgressData progressData);

    public void onResponse(Response response);

    public void onError();

}
