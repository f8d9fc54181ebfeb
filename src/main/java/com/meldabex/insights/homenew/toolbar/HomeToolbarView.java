/*
 * Callbacks through which the toolbar presenter changes icons, navigates and sets titles.
 */
package com.meldabex.insights.homenew.toolbar;

public interface HomeToolbarView {

    void showProfileIcon();

    void openSettings();

    void openSearch();

    void showMenuIcon();

    void setTitleText(String title);
}
