/*
 * Drives the support-page toolbar. The constructor builds a ToolbarRepository from the app's feed
 * config, reading-list database helper and resources. Binding metadata records the page URL and
 * hides the reading-list action. The home menu item goes back, and the share item opens the
 * recorded URL in a browser.
 */
package com.meldabex.insights.toolbar.supportpage;

import android.content.Context;

import com.meldabex.ToggleManager;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.offline.ReadingListContentProvider;
import com.meldabex.insights.toolbar.ToolbarPresenter;
import com.meldabex.insights.toolbar.ToolbarRepository;
import com.meldabex.insights.toolbar.WebPageMetadata;

/**
 * Toolbar of the support pages (about, privacy, terms, accessibility): back and open in browser.
 */
public class SupportPageToolbarPresenter extends ToolbarPresenter {

    private final SupportPageToolbarView supportPageView;
    private String url;

    public SupportPageToolbarPresenter(SupportPageToolbarView view, Context context) {
        super(view, new ToolbarRepository(FeedConfig.getInstance((MeldaBexApp) context.getApplicationContext()),
                ReadingListContentProvider.getDatabaseHelper(context), new ResourceProvider(context)), ToggleManager.getInstance());
        this.supportPageView = view;
    }

    public void onBackClicked() {
        supportPageView.navigateBack();
    }

    @Override
    public void bindMetadata(WebPageMetadata metadata) {
        // Kept for the share item; until bindMetadata runs, url is null and that null is what
        // openUrlInBrowser receives.
        url = metadata.getUrl();
        view.hideReadingList();
        super.bindMetadata(metadata);
    }

    @Override
    public boolean onMenuItemSelected(int id) {
        if (id == android.R.id.home) {
            supportPageView.onBackClicked();
        } else if (id == R.id.menu_share) {
            supportPageView.openUrlInBrowser(url);
        }
        // Every id is reported as handled, including ids that neither branch matches.
        return true;
    }
}
