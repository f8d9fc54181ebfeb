/*
 * Holds a name with an on/off flag, both fixed at construction and exposed only through getters.
 */
package com.meldabex.insights.settingsui;

public class Toggle {
    private final String name;
    private final boolean enabled;

    public Toggle(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
