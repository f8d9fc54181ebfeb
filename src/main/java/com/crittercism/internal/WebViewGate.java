package com.crittercism.internal;

import android.os.Build;

/**
 * Disables WebView instrumentation on Android versions above API level 23.
 */
public final class WebViewGate {
    /**
     * Construction fails for any SDK_INT above M (23), so only level 23 or lower succeeds.
     */
    public WebViewGate() throws InstrumentationException {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            throw new InstrumentationException("API Level " + Build.VERSION.SDK_INT
                + " does not support WebView monitoring. Skipping instrumentation.", null);
        }
    }
}
