/*
 * Operations a search screen's view provides, so other code can drive its toolbar, keyboard,
 * search field, back navigation and browser opening.
 */
package com.meldabex.insights.search;

public interface MckSearchView {
    void closeSearch();

    void hideKeyboard();

    void showKeyboard();

    void showSearchToolbar();

    void openInBrowser(String url);

    void setClearVisible(boolean visible);

    void showDefaultToolbar();

    void navigateBack();

    void focusSearchField();

    void setSearchText(String text);

    void restartSearch();
}
