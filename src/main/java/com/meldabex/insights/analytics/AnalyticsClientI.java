/*
 * Analytics contract: initialise with the Application, then track named events with property maps.
 */
package com.meldabex.insights.analytics;

import android.app.Application;

import java.util.Map;

public interface AnalyticsClientI {

    void init(Application application);

    void track(String event, Map<String, Object> properties);

}
