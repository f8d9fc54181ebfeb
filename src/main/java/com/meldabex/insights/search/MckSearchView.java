package com.meldabex.insights.search;

public interface MckSearchView {
    void showLoading();

    void hideLoading();

    void showHistory();

    void hideHistory();

    void setQueryText(String query);

    void setSearchEnabled(boolean enabled);

    void showNoResults();

    void showResults();

    void hideResults();

    void showError(String errorMessage);

    void dismissSearch();
}
