/*
 * Commands for a navigation-item screen: load a section's list, show one item, or show an empty
 * state.
 */
package com.meldabex.insights.home.view;

import com.meldabex.insights.data.NavigationItem;

public interface BrowseNavItemView {
    void loadNavigationList(final String sectionId);

    void showNavigationItem(final NavigationItem navigationItem);

    void showEmptyState();
}
