/*
 * Value holder pairing an Activity with a label, both in final public fields.
 */
package com.meldabex.insights.analytics;

import android.app.Activity;

public class ConfigWrapper {

    public final Activity activity;
    public final String label;

    public ConfigWrapper(Activity activity, String label) {
        this.activity = activity;
        this.label = label;
    }
}
