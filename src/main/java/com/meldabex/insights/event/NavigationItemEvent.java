/*
 * Plain holder for a NavigationItem that is set after construction through the setter.
 */
package com.meldabex.insights.event;

import com.meldabex.insights.data.NavigationItem;

public class NavigationItemEvent {
    /**
     * Stays null until setNavigationItem is called.
     */
    private NavigationItem navigationItem;

    public NavigationItem getNavigationItem() {
        return navigationItem;
    }

    public void setNavigationItem(NavigationItem navigationItem) {
        this.navigationItem = navigationItem;
    }
}
