/*
 * Single command for a most-popular screen: open the given non-null URL.
 */
package com.meldabex.insights.home.view;

import org.jetbrains.annotations.NotNull;

public interface MostPopularView {
    void openUrl(@NotNull String url);
}
