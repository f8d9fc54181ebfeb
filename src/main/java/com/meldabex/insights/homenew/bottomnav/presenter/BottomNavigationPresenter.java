/*
 * Turns bottom-tab taps into screen changes on a BottomNavigationView. Item ids are looked up in a
 * map of tab handlers. Each handler resolves its localized screen name and passes it to
 * navigateToScreen. That method records the name in currentScreen, tracks it, and asks the view to
 * show the tab, but only when the name differs from the last one. The token-aware entry point
 * navigates first and then reports an expired session.
 */
package com.meldabex.insights.homenew.bottomnav.presenter;

import com.meldabex.insights.R;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.auth.TokenValidityInfo;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.homenew.bottomnav.view.BottomNavigationView;
import com.meldabex.insights.tools.StringUtils;

import java.util.HashMap;

public class BottomNavigationPresenter {

    private BottomNavigationView view;
    /**
     * Localized name of the last shown tab; null until the first navigation.
     */
    private String currentScreen;
    private AnalyticsTracker analytics;
    private ResourceProvider resourceProvider;
    /**
     * Keyed by the layout id of each tab container; filled once in the constructor.
     */
    private HashMap<Integer, ClickHandler> clickHandlers;

    public BottomNavigationPresenter(BottomNavigationView view, AnalyticsTracker analytics, ResourceProvider resourceProvider) {
        this.view = view;
        this.analytics = analytics;
        this.resourceProvider = resourceProvider;

        clickHandlers = new HashMap<>();
        clickHandlers.put(R.id.home_icon_container, this::onHomeClicked);
        clickHandlers.put(R.id.multimedia_icon_container, this::onMultimediaClicked);
        clickHandlers.put(R.id.topics_icon_container, this::onTopicsClicked);
        clickHandlers.put(R.id.saved_icon_container, this::onSavedClicked);
    }

    /**
     * Click handler interface
     */

    private interface ClickHandler {
        void run();
    }

    /**
     * Screen handler interface
     */

    private interface ScreenHandler {
        void run();
    }

    /**
     * Helper Methods
     */

    private void navigateToScreen(String screenName, ScreenHandler screenHandler) {
        // Example: tapping Home twice tracks and shows Home once, and the second tap does nothing.
        // The comparison uses resource strings, so it follows the device language.
        boolean isNewScreen =
                StringUtils.isEmpty(currentScreen) || !currentScreen.equals(screenName);
        if (isNewScreen) {
            currentScreen = screenName;
            analytics.trackNavTrayUsageSection(screenName);
        }

        if (isNewScreen) {
            screenHandler.run();
        }
    }

    /**
     * Event Handlers
     */

    public void onItemClick(int itemId) {
        // Ids without a handler are ignored.
        ClickHandler handler = clickHandlers.get(itemId);
        if (handler != null) {
            handler.run();
        }
    }

    public void onItemClickWithToken(int itemId, TokenValidityInfo tokenValidityInfo) {
        // The tab switch happens even when the token has expired; the timeout message is shown
        // after it.
        onItemSelected(itemId);
        if (tokenValidityInfo != null && tokenValidityInfo.isTokenExpired()) {
                view.showSessionTimeOut(tokenValidityInfo.getErrorMsg());
            }

    }

    public void onItemSelected(int itemId) {
        onItemClick(itemId);
    }

    public void onHomeClicked() {
        String screenName = resourceProvider.getStringResource(R.string.home);

        navigateToScreen(screenName, () -> view.showHome());
    }

    public void onMultimediaClicked() {
        String screenName = resourceProvider.getStringResource(R.string.multimedia);

        navigateToScreen(screenName, () -> view.showMultimedia());
    }

    public void onSavedClicked() {
        String screenName = resourceProvider.getStringResource(R.string.saved);

        navigateToScreen(screenName, () -> view.showSaved());
    }

    public void onTopicsClicked() {
        String screenName = resourceProvider.getStringResource(R.string.topics);

        navigateToScreen(screenName, () -> view.showTopics());
    }

}
