/*
 * Decides what the home toolbar shows and does, and drives a HomeToolbarView. Clicks arrive as
 * view ids and go through a map of handlers built in the constructor. The user decides between the
 * profile icon and the menu icon. Title ids are turned into strings, except that the home id is
 * replaced by another string.
 */
package com.meldabex.insights.homenew.toolbar;

import com.meldabex.insights.R;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.data.User;
import com.meldabex.insights.home.ResourceProvider;

import java.util.HashMap;
import java.util.Map;

public class HomeToolbarPresenter {

    private interface OnToolbarItemClickHandler {
        void handle();
    }

    private HomeToolbarView view;
    private ResourceProvider resourceProvider;
    private AnalyticsTracker analytics;
    /**
     * Maps view ids to actions; dispatchClick silently ignores any id without an entry.
     */
    private Map<Integer, OnToolbarItemClickHandler> clickHandlers;

    public HomeToolbarPresenter(HomeToolbarView view, ResourceProvider resourceProvider, AnalyticsTracker analytics) {
        this.view = view;
        this.resourceProvider = resourceProvider;
        this.analytics = analytics;
        clickHandlers = new HashMap<>();
        clickHandlers.put(R.id.search_iv, () -> view.openSearch());
        clickHandlers.put(R.id.profile_iv, this::onProfileClicked);
    }

    private void onProfileClicked() {
        view.openSettings();
        // Settings is opened first, then the analytics event is recorded.
        analytics.trackProfileIconClicks();
    }

    public void updateForUser(User user) {
        if (user == null) {
            view.showMenuIcon();
        } else {
            view.showProfileIcon();
        }
    }

    public void dispatchClick(int id) {
        OnToolbarItemClickHandler handler = clickHandlers.get(id);
        if (handler != null) {
            handler.handle();
        }
    }

    public void showTitle(int resourceId) {
        // For example, R.string.home shows the text of R.string.meldabex_insights, while any other
        // id shows its own string.
        if (resourceId == R.string.home) {
            view.setTitleText(resourceProvider.getStringResource(R.string.meldabex_insights));
        } else {
            view.setTitleText(resourceProvider.getStringResource(resourceId));
        }
    }
}
