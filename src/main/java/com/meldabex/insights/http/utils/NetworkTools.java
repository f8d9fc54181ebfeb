/*
 * Fetches a URL's body as text with a GET built by RequestFactory, making up to three attempts 500
 * ms apart. Before the first attempt it asks Google Play services to update the security provider;
 * it shows a notification when the problem is repairable and only logs it otherwise. A 200
 * response with a readable body returns its lines, each followed by a newline. Other status codes,
 * IO errors and state errors are recorded and retried. After the last attempt, the most recently
 * recorded error is thrown as an unchecked NetworkConnectionException, or null is returned if
 * nothing was recorded.
 */
package com.meldabex.insights.http.utils;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.meldabex.insights.construction.Injectable;
import com.meldabex.insights.construction.ServiceInjector;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Network utility class to fetch data with a GET request, retrying on failure
 */
public class NetworkTools {

    private OkHttpClient httpClient;

    public static final String fetchWithRetry(final String url, Context context) {
        // Update the security provider before making requests
        try {
            // A failed provider update does not stop the fetch, which goes on with whatever
            // provider is installed.
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().showErrorNotification(context, e.getConnectionStatusCode());
            Log.debug("NetworkTools", "GooglePlayServicesRepairableException" + e);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.error("SecurityException", "Google Play Services not available.");
        }
        InputStream is;
        Exception lastEx = null;
        // With 3 attempts and a pause before each one after the first, a request that fails every
        // time waits about 1 second in total.
        final int retryCount = 3;
        for (int i = 0; i < retryCount; i++) {
            if (i != 0) {
                try {
                    // An interrupt here is logged and swallowed, so the loop still runs its
                    // remaining attempts.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.error("NetworkTools", e.getLocalizedMessage());
                }
            }
            try {
                // A fresh request is built on each attempt, and execute() is synchronous, so this
                // method blocks the calling thread.
                Response response = RequestFactory.create(url).execute();
                if (response != null) {
                    switch (response.code()) {
                        case HttpURLConnection.HTTP_OK:
                            if (response.body() != null) {
                                try {
                                    is = response.body().byteStream();
                                    BufferedReader buffreader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                                    String line;
                                    StringBuilder sb = new StringBuilder();
                                    // readLine strips line terminators, so appending "\n" turns
                                    // CRLF into LF and adds a trailing newline even when the body
                                    // had none.
                                    while ((line = buffreader.readLine()) != null) {
                                        sb.append(line);
                                        sb.append("\n");
                                    }
                                    return sb.toString();
                                } catch (IOException e) {
                                    // A read failure is only logged. lastEx keeps its earlier
                                    // value and the loop moves on to the next attempt.
                                    Log.info("NetworkTools", "Fetch failed");
                                } finally {
                                    // Closes the body on return or on failure, so the connection
                                    // is released before the next attempt.
                                    response.body().close();
                                }
                            }
                            break;
                        // Handled the same as any other non-200 code: the status is kept for the
                        // final exception.
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            lastEx = new NetworkConnectionException(response.code());
                            break;
                        default:
                            lastEx = new NetworkConnectionException(response.code());
                            break;
                    }
                }
            } catch (IOException e) {
                lastEx = e;
                Log.error("NetworkTools", "IO Exception occured when attempting to gather data: " + e.getMessage());
            } catch (IllegalStateException e) {
                lastEx = e;
                Log.error("NetworkTools", "IllegalStateException occured when attempting to parse data: " + e.getMessage());
            }
        }
        if (lastEx != null) {
            // A stored status exception is rethrown as it is. Any other error is wrapped as the
            // cause, which leaves the status code at 0.
            throw lastEx instanceof NetworkConnectionException ? (NetworkConnectionException) lastEx : new NetworkConnectionException(lastEx);
        }
        return null;
    }

    public static class NetworkConnectionException extends RuntimeException {
        private int mStatusCode;

        /**
         * serialVersion id
         */
        private static final long serialVersionUID = -8547031255545484702L;

        /**
         * Sets status code of the NetworkConnectionException response.
         *
         * @param statusCode the response status code
         */
        public NetworkConnectionException(int statusCode) {
            mStatusCode = statusCode;
        }

        public NetworkConnectionException(Throwable cause) {
            super(cause);
        }
    }

    public NetworkTools(){
        ServiceInjector.inject(OkHttpClient.class, new Injectable<OkHttpClient>() {
            @Override
            public void inject(OkHttpClient instance) {
                httpClient = instance;
            }
        });
    }
}
