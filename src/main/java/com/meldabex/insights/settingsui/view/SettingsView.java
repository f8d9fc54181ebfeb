/*
 * Callback the presenter uses to display a matched web address.
 */
package com.meldabex.insights.settingsui.view;

public interface SettingsView {

    public void showUrl(String url);
}
