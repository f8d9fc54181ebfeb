/*
 * Holds one process-wide tracking flag, on by default, reached through a lazily created shared
 * instance, with package-private accessors that let tests set and read it.
 */
package com.meldabex.insights.search;

import androidx.annotation.VisibleForTesting;

public class SearchTrackingHolder {

    /**
     * Starts true, so tracking stays on until a caller turns it off.
     */
    private boolean trackingEnabled = true;
    private static SearchTrackingHolder instance;

    private SearchTrackingHolder(){}

    public static SearchTrackingHolder getInstance() {
        if (instance == null) {
            synchronized(SearchTrackingHolder.class) {
                instance = new SearchTrackingHolder();
            }
        }
        return instance;
    }

    @VisibleForTesting
    void setTrackingEnabled(boolean enabled) {
        trackingEnabled = enabled;
    }

    @VisibleForTesting
    boolean getTrackingEnabled() {
        return trackingEnabled;
    }
}
