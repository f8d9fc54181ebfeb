/*
 * Resolves a section id to a navigation item for the browse screen. It searches the nav drawer's
 * already-loaded list one top-level entry at a time and has the view show the first match, or an
 * empty state when nothing matches. When no list is loaded yet, it asks the view to load one for
 * that section instead.
 */
package com.meldabex.insights.home.presenter;

import com.meldabex.insights.NavDrawerManager;
import com.meldabex.insights.data.NavigationItem;
import com.meldabex.insights.data.NavigationItemList;
import com.meldabex.insights.home.view.BrowseNavItemView;

public class BrowseNavItemPresenter {
    private BrowseNavItemView view;

    public BrowseNavItemPresenter(BrowseNavItemView view) {
        this.view = view;
    }

    public void openNavItem(String sectionId, NavDrawerManager navDrawerManager) {
        NavigationItemList navigationItemList = navDrawerManager.getLoadedNavigationList();
        if (navigationItemList != null) {
            NavigationItem navItem = null;
            for (int i = 0; i < navigationItemList.size(); i++) {
                navItem = NavDrawerManager.findNavigationItem(navigationItemList.getNavigationItem(i), sectionId);
                if (navItem != null) {
                    view.showNavigationItem(navItem);
                    break;
                }
            }
            // navItem keeps the last search result, so it is null here only when no top-level
            // entry matched or the list had no entries.
            if (navItem == null) {
                view.showEmptyState();
            }
        } else {
            view.loadNavigationList(sectionId);
        }
    }
}
