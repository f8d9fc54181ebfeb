// Writes to logcat under the tag "Crittercism".
package com.crittercism.internal;

import android.util.Log;

public final class CrittercismLog {
    /**
     * Every method here logs under this one tag, so filtering logcat by "Crittercism" shows all of
     * the SDK's messages.
     */
    private static final String TAG = "Crittercism";

    private CrittercismLog() {
    }

    public static void debug(String message) { Log.d(TAG, message); }
    public static void warn(String message) { Log.w(TAG, message); }
    public static void error(String message) { Log.e(TAG, message); }
    /**
     * For callers with no message of their own: the fixed text "unexpected error" goes out with
     * the throwable's stack trace.
     */
    public static void error(Throwable thrown) { Log.e(TAG, "unexpected error", thrown); }
    public static void error(String message, Throwable thrown) { Log.e(TAG, message, thrown); }
}
