/*
 * Static wrappers that pass tag, message and optional throwable straight to android.util.Log at
 * the matching priority. They do no filtering of their own and drop the value Log returns. Only
 * info lacks a throwable variant.
 */
package com.meldabex.insights.util;

/** The app's logging front: android.util.Log under the names the app calls. */
public final class Log {

    private Log() {
    }

    public static void verbose(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void verbose(String tag, String msg, Throwable t) {
        android.util.Log.v(tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        android.util.Log.d(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        android.util.Log.w(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }
}
