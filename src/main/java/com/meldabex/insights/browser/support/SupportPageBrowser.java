/*
 * A web browser screen for support pages that supplies the WebBrowser base with a support-page
 * toolbar presenter and a presenter that tracks page views. When a link is opened, the URL is
 * reported for analytics first. A new instance of this same screen is then started through
 * CustomBackStack, with the URL passed in a Bundle, so each followed link stacks another support
 * screen.
 */
package com.meldabex.insights.browser.support;

import android.os.Bundle;
import android.view.Menu;

import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.browser.WebBrowserPresenter;
import com.meldabex.insights.toolbar.WebPageMetadata;
import com.meldabex.insights.toolbar.supportpage.SupportPageToolbarPresenter;
import com.meldabex.insights.toolbar.supportpage.SupportPageToolbarView;

public class SupportPageBrowser extends WebBrowser implements SupportPageToolbarView {

    @Override
    public WebBrowserPresenter createPresenter() {
        return new SupportPageBrowserPresenter(this, new AnalyticsTracker());
    }

    @Override
    public void initToolbarPresenter() {
        toolbarPresenter = new SupportPageToolbarPresenter(this, getToolbarContext());
    }

    @Override
    public void updateMetadata(WebPageMetadata meta) {
        metadata = meta;
        // The WebView's current URL overwrites whatever URL the incoming metadata carried, and
        // this happens before binding, so the toolbar shows the live address.
        metadata.setUrl(webView.getUrl());
        toolbarPresenter.bindMetadata(meta);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setupMenu();
        updateToolbar();
        // The base result is discarded and true is returned, so the options menu is displayed
        // whatever the superclass decided.
        return true;
    }

    @Override
    public void onBackClicked() {
        ((SupportPageToolbarPresenter) toolbarPresenter).onBackClicked();
    }

    @Override
    public void openUrlInBrowser(String url) {
        ((SupportPageBrowserPresenter) presenter).trackPageView(url);
        // The URL is the only launch argument, stored under the key "url" after tracking has
        // already run.
        Bundle args = new Bundle();
        args.putString("url", url);
        CustomBackStack.getInstance().startActivityWithParentStack(SupportPageBrowser.class, args, getBrowserContext());
    }
}
