// Stand-in for Crittercism's public API class com.crittercism.app.Crittercism (crash reporting SDK no
// registry serves here): keeps the last breadcrumbs and handled exceptions in memory and logs them.
package com.crittercism.app;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

public final class Crittercism {

    private static final String TAG = "Crittercism";
    private static final int MAX_ENTRIES = 50;
    private static final Deque<String> sBreadcrumbs = new ArrayDeque<>();
    private static final Deque<Throwable> sExceptions = new ArrayDeque<>();

    private Crittercism() {
    }

    public static synchronized void leaveBreadcrumb(String breadcrumb) {
        if (sBreadcrumbs.size() == MAX_ENTRIES) {
            sBreadcrumbs.removeFirst();
        }
        sBreadcrumbs.addLast(String.valueOf(breadcrumb));
        Log.i(TAG, "breadcrumb: " + breadcrumb);
    }

    /** Logs the exception together with the breadcrumbs left before it. */
    public static synchronized void logHandledException(Throwable throwable) {
        if (sExceptions.size() == MAX_ENTRIES) {
            sExceptions.removeFirst();
        }
        sExceptions.addLast(throwable);
        Log.w(TAG, "handled exception (breadcrumbs: " + sBreadcrumbs + ")", throwable);
    }
}
