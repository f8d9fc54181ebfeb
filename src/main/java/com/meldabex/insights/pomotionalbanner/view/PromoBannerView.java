/*
 * Callbacks through which PromoBannerPresenter shows the banner text and opens its target.
 */
package com.meldabex.insights.pomotionalbanner.view;

import org.jetbrains.annotations.NotNull;

public interface PromoBannerView {
    void showBannerText(@NotNull String title, @NotNull String subtext);
    void openCollection(@NotNull String itemId);
    void openArticle(@NotNull String itemId);
    void openUrl(@NotNull String url);
}
