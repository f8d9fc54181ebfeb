package com.meldabex.insights.home.view;

public interface BrowserView {
    void loadUrl(String url);

    void goBack();

    void reloadPage();

    void closeBrowser();
}
