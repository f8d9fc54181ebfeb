/*
 * Reports a caught exception to Crittercism as a handled exception.
 */
package com.meldabex.insights.analytics;

import com.crittercism.app.Crittercism;

public class CrashAnalytics {

    public void logException(Throwable throwable) {
        Crittercism.logHandledException(throwable);
    }
}
