/*
 * Implements the analytics contract with empty init and track bodies, so every call returns
 * without effect.
 */
package com.meldabex.insights.analytics;

import android.app.Application;

import java.util.Map;

public class OmnitureClient implements AnalyticsClientI {

    @Override
    public void init(Application application) {
    }

    @Override
    public void track(String event, Map<String, Object> properties) {
    }
}
