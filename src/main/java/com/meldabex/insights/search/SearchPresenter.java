/*
 * Connects a search view, a back stack that holds the current query and filter, an analytics
 * tracker and a feature toggle. Key events and text changes write the query into the back stack.
 * updateSearchQuery later reads it back to restore the search field and the clear button. A
 * private flag records whether the keyboard was last shown or hidden, so clearSearch asks the view
 * to show it only when the flag says hidden.
 */
package com.meldabex.insights.search;

import android.view.KeyEvent;

import com.meldabex.ToggleManager;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.tools.StringUtils;

/**
 * Business logic for searching articles
 */

public class SearchPresenter {
    private MckSearchView searchView;
    private AnalyticsTracker analyticsTracker;
    private CustomBackStack backStack;
    private ToggleManager toggleManager;
    /**
     * Starts false, meaning hidden, and changes only through this presenter's own calls, not
     * through the real keyboard.
     */
    private KeyboardState keyboardState = new KeyboardState(false);

    public void handleKeyEvent(int action, int keyCode, String query) {
        // Only a key-down Enter with non-empty text submits. Submitting stores the text as both
        // filter and query, then closes and restarts the search. Back is handled on key-up
        // instead.
        if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && !StringUtils.isEmpty(query)) {
            backStack.setSearchFilter(query);
            backStack.setSearchQuery(query);
            searchView.closeSearch();
            searchView.restartSearch();
            searchView.hideKeyboard();
            keyboardState.hide();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
            searchView.navigateBack();
        }
    }

    /**
     * Picks the text to show from the stored search query and search filter
     */
    public void updateSearchQuery() {
        // When the toggle is off, this returns early and leaves the field, the clear button and
        // the keyboard flag untouched.
        if (!toggleManager.isEnabled("BottomNavigationToggle"))
            return;
        String query = null;
        // The result is empty when nothing is stored and search is inactive; otherwise the query
        // wins over the filter. For example, query "" and filter "news" gives "news". If both are
        // empty but search is active, query stays null, which still counts as empty below.
        if (StringUtils.isEmpty(backStack.getSearchQuery())
                && StringUtils.isEmpty(backStack.getSearchFilter())
                && !backStack.isSearchActive()) {
            query = "";
        } else if (!StringUtils.isEmpty(backStack.getSearchQuery())) {
            query = backStack.getSearchQuery();
        } else if (!StringUtils.isEmpty(backStack.getSearchFilter())) {
            query = backStack.getSearchFilter();
        }
        updateClearVisibility(query);
        if (!StringUtils.isEmpty(query)) {
            searchView.setSearchText(query);
            keyboardState.hide();
        } else {
            // Empty text only marks the keyboard as shown here; the view is not asked to show it.
            keyboardState.show();
        }
    }

    public SearchPresenter(MckSearchView view, AnalyticsTracker tracker, CustomBackStack backStack, ToggleManager toggleManager) {
        this.searchView = view;
        this.analyticsTracker = tracker;
        this.backStack = backStack;
        this.toggleManager = toggleManager;
    }

    public void clearSearch() {
        searchView.setSearchText("");
        searchView.focusSearchField();
        if (keyboardState.isHidden()) {
            searchView.showKeyboard();
            keyboardState.show();
        }
    }

    public void openArticle(ArticleStub article) {
        if (article == null) return;
        String title = article.getTitle();
        String link = article.getUrl(false);
        analyticsTracker.trackSearchResultClick(title);
        searchView.openInBrowser(link);
        keyboardState.hide();
    }

    public void updateClearVisibility(CharSequence s) {
        searchView.setClearVisible(!StringUtils.isEmpty(s));
    }

    public void updateSearchLayout() {
        if (toggleManager.isEnabled("BottomNavigationToggle"))
            searchView.showSearchToolbar();
        else
            searchView.showDefaultToolbar();
    }

    public void onQueryChanged(CharSequence q) {
        // A length of exactly 1 marks the first typed character. The singleton flag is switched
        // off before tracking, so typing "a" then "ab" reports a search start only once, at "a".
        if (q.length() == 1) {
            if (SearchTrackingHolder.getInstance().getTrackingEnabled()) {
                SearchTrackingHolder.getInstance().setTrackingEnabled(false);
                analyticsTracker.trackSearchStart();
            }
        }
        // Every change, including empty text, overwrites the stored query.
        backStack.setSearchQuery(q.toString());
    }

    private static class KeyboardState {
        boolean keyboardShown;

        public KeyboardState(boolean keyboardShown) {
            this.keyboardShown = keyboardShown;
        }

        public void hide() {
            keyboardShown = false;
        }

        public boolean isHidden() {
            return !keyboardShown;
        }

        public void show() {
            keyboardShown = true;
        }
    }
}
