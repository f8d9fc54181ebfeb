/*
 * Drives the view's progress indicator around page loads: it is shown before a URL loads and, only
 * when progress reaches exactly 100, hidden and followed by a cookie sync.
 */
package com.meldabex.insights.home.presenter;

import com.meldabex.insights.home.view.BrowserView;

public class BrowserPresenter {
    private BrowserView view;

    public BrowserPresenter(BrowserView view) {
        this.view = view;
    }

    public void onUrlLoading(String url) {
        view.showProgress();
        view.loadUrl(url);
    }

    public void onProgressChanged(int newProgress) {
        if (newProgress == 100) {
            view.hideProgress();
            view.syncCookies();
        }
    }
}
