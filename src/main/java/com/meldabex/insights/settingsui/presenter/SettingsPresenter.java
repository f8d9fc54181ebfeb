/*
 * Maps a fixed set of display names to web addresses and asks the view to show the address for the
 * chosen name.
 */
package com.meldabex.insights.settingsui.presenter;

import com.meldabex.insights.settingsui.view.SettingsView;

import java.util.HashMap;

public class SettingsPresenter {
    private SettingsView view;
    private HashMap<String, String> links;

    public SettingsPresenter(SettingsView view) {
        this.view = view;
        // The map is filled once here, and a lookup needs the caller's name to match a key
        // exactly, including case.
        links = new HashMap<>();
        links.put("About MeldaBex", "https://www.company.example/about-us/overview");
        links.put("Privacy policy", "https://www.company.example/privacy-policy");
        links.put("Terms of use", "https://www.company.example/terms-of-use");
        links.put("Accessibility Statement", "https://www.company.example/accessibility-statement");
    }

    public void openLink(String linkName) {
        String url = links.get(linkName);
        // A name with no entry, including null, shows nothing.
        if (url != null) {
            view.showUrl(url);
        }
    }
}
