/*
 * Builds the app's shared HTTP client by deriving one from the ApiClient's client, with retry on
 * connection failure and a 6 MB disk cache, and registers it in the ServiceLocator under the
 * OkHttpClient key for later lookup through ServiceInjector.
 */
package com.meldabex.insights.construction;

import android.content.Context;

import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.api.ApiClient;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class ServiceInitializer {

    /**
     * Builds the OkHttpClient and registers it with the ServiceLocator.
     *
     * @param context the application context
     */
    public static void init(Context context) {
        OkHttpClient httpClient = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            // The context must be the MeldaBexApp instance, because a failed cast throws
            // ClassCastException, which the catch below does not handle; newBuilder copies the
            // base client's settings, so only retry and cache are added.
            httpClient = ApiClient.getInstance(
                    FeedConfig.getInstance((MeldaBexApp) context),
                    AuthenticationRepository.create(context)).getHttpClient().newBuilder()
                    .retryOnConnectionFailure(true)
                    .cache(createHttpCache(context))
                    .build();

        } catch (NoSuchAlgorithmException | CertificateException | KeyStoreException | IOException e) {
            Log.error(ServiceInitializer.class.getName(), e.getLocalizedMessage());
        }
        // Runs even after a caught failure, so null is registered then and
        // ServiceLocator.get(OkHttpClient.class) returns null.
        ServiceLocator.register(OkHttpClient.class, httpClient);
    }

    private static Cache createHttpCache(Context context) {
        File cacheDir = new File(context.getCacheDir(), "http_cache.bin");
        // The limit is 6 * 1024 * 1024 = 6,291,456 bytes; Cache uses the "http_cache.bin" path as
        // a directory under the app cache dir.
        return new Cache(cacheDir, 6 * 1024 * 1024);
    }
}
