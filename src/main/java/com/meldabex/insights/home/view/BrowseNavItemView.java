package com.meldabex.insights.home.view;

import com.meldabex.insights.data.NavigationItem;

public interface BrowseNavItemView {
    void showTitle(final String title);

    void showNavigationItem(final NavigationItem navigationItem);

    void showEmptyState();
}
