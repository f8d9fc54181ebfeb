/*
 * Keeps the feature flags in one shared, name-sorted map. setToggles replaces the map with the
 * config's states and then lays the saved switches over them. getToggles copies the map out for
 * display, and isEnabled answers single lookups. Every method synchronizes on the single instance,
 * so a reader never sees the map half replaced.
 */
package com.meldabex;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.settingsui.Toggle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Feature toggles: the states the config sends (FeedConfig), overridden by the switches
 * kept in prefs {@code meldabex_prefs} (ToggleSettingsActivity).
 */
public class ToggleManager {

    private static final ToggleManager instance = new ToggleManager();

    /**
     * TreeMap keeps the names sorted, so getToggles returns them in alphabetical order.
     */
    private final Map<String, Boolean> toggles = new TreeMap<>();

    public static ToggleManager getInstance() {
        return instance;
    }

    public synchronized void setToggles(Map<String, Boolean> configToggles) {
        toggles.clear();
        toggles.putAll(configToggles);
        // Reads the context from MeldaBexApp's static instance, so MeldaBexApp.onCreate must have
        // run before this is called.
        applyOverrides(MeldaBexApp.getAppContext().getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE));
    }

    /** Applies the overrides kept in prefs to the toggles the config knows. */
    public synchronized void applyOverrides(SharedPreferences prefs) {
        for (String name : toggles.keySet()) {
            // Only names the config already sent can be overridden: a pref with no matching toggle
            // is ignored. Checking contains() first means the false default is never applied to an
            // unset switch.
            if (prefs.contains(name)) {
                toggles.put(name, prefs.getBoolean(name, false));
            }
        }
    }

    public synchronized List<Toggle> getToggles() {
        List<Toggle> list = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : toggles.entrySet()) {
            list.add(new Toggle(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    public synchronized boolean isEnabled(String name) {
        Boolean enabled = toggles.get(name);
        // A name the config never sent counts as off.
        return enabled != null && enabled;
    }
}
