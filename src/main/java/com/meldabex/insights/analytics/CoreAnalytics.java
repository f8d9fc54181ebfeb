/*
 * Composite analytics client that forwards each init and track call to every registered client, in
 * list order.
 */
package com.meldabex.insights.analytics;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CoreAnalytics implements AnalyticsClientI {

    /**
     * This list is package-visible and mutable; the constructor registers only an OmnitureClient.
     */
    List<AnalyticsClientI> clients = new ArrayList<>();

    public CoreAnalytics() {
        clients.add(new OmnitureClient());
    }

    @Override
    public void init(Application application) {
        for (AnalyticsClientI client : clients) {
            client.init(application);
        }
    }

    @Override
    public void track(String event, Map<String, Object> properties) {
        // Every client receives the same properties map instance.
        for (AnalyticsClientI client : clients) {
            client.track(event, properties);
        }
    }
}
