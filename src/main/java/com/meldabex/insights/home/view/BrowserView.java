/*
 * Commands for a web browser screen: load a URL, toggle progress, sync cookies.
 */
package com.meldabex.insights.home.view;

public interface BrowserView {
    void loadUrl(String url);

    void showProgress();

    void hideProgress();

    void syncCookies();
}
