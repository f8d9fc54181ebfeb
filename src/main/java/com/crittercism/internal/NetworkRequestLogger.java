package com.crittercism.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

/**
 * Logs network requests as endpoint events.
 */
public final class NetworkRequestLogger {

    /**
     * @param eventRecorder - The recorder that logged endpoints are passed to.
     * @param appContext - Context used to look up connectivity information.
     */
    public NetworkRequestLogger(@NonNull EventRecorder eventRecorder, @NonNull Context appContext) {
        mEventRecorder = eventRecorder;
        mAppContext = appContext;
    }

    private EventRecorder mEventRecorder;
    private Context mAppContext;

    /**
     * Logs an endpoint called by the application.
     * @param requestMethod - Method of the request, e.g. POST, GET. Stored upper-cased.
     * @param url - Full URL of the request.
     * @param startTimeMillis - Epoch time the request was sent, in milliseconds.
     *                          Used to calculate latency.
     * @param requestSize - Size in bytes; must be non-negative.
     * @param responseSize - Size in bytes; must be non-negative.
     * @param statusCode - Status code of the response.
     * @param extra - Extra data attached to the logged endpoint, or {@code null}.
     */
    public void logRequest(String requestMethod, String url,
                           long startTimeMillis, long requestSize,
                           long responseSize, int statusCode, RequestExtras extra) {
        // Measured before validation. Example: a start of 1000 read at 1250 gives a latency of 250
        // and a timestamp of 1250.
        long latency = System.currentTimeMillis() - startTimeMillis;

        if (requestMethod == null) {
            CrittercismLog.warn("Null HTTP request method provided; endpoint will not be logged");
            return;
        }

        if (url == null) {
            CrittercismLog.warn("Null url provided; endpoint will not be logged");
            return;
        }

        if (requestSize < 0 || responseSize < 0) {
            CrittercismLog.warn("Invalid byte values; bytes must be non-negative; endpoint will not be logged");
            return;
        }

        // Rejects negative start times, and start times later than now, which make latency
        // negative.
        if (startTimeMillis < 0 || latency < 0) {
            CrittercismLog.warn("Invalid latency '" + startTimeMillis + "'; endpoint will not be logged");
            return;
        }

        // Stays null when the context is missing or ACCESS_NETWORK_STATE is not granted. In that
        // case null is passed to getConnectionInfo.
        ConnectivityManager connectionTypeProvider = null;

        if (mAppContext == null) {
            CrittercismLog.warn("Given a null Context.");
        }
        else if (mAppContext.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", mAppContext.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            CrittercismLog.warn("Add android.permission.ACCESS_NETWORK_STATE to AndroidManifest.xml to get more detailed OPTMZ data");
        }
        else {
            connectionTypeProvider = ((ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        }

        BreadcrumbEvent stats = new BreadcrumbEvent();

        stats.httpMethod = requestMethod.toUpperCase();
        stats.setUrl(url);
        stats.setBytesReceived(responseSize);
        stats.setBytesSent(requestSize);
        stats.statusCode = statusCode;
        stats.connectionInfo = Breadcrumbs.getConnectionInfo(connectionTypeProvider);
        stats.setLatency(latency);
        stats.setTimestamp(startTimeMillis + latency); // timestamp = end (response was received) time

        // Without this check a null extra would overwrite whatever the new event already holds.
        if (extra != null) {
            stats.extra = extra;
        }

        // Optional data is attached only when available at the moment of logging.
        if (OptionalData.isAvailable()) {
            stats.setOptionalData(OptionalData.get());
        }

        mEventRecorder.record(stats, BreadcrumbEvent.EventType.LOG_ENDPOINT);
    }
}
