/*
 * Screen-side toolbar callbacks used by ToolbarPresenter to render icons, progress, page details
 * and navigation.
 */
package com.meldabex.insights.toolbar;

public interface ToolbarView {

    void navigateBack();

    void hideReadingList();

    void hideShare();

    void selectReadingList();

    void disableReadingList();

    void unselectReadingList();

    void toggleReadingListAction();

    void showLoginPrompt();

    /**
     * isSaved and icon always agree in the presenter's calls: true goes with SELECTED and false
     * with UNSELECTED.
     */
    void setReadingListState(boolean isSaved, ToolbarEntity.ReadingListIcon icon);

    void hideProgress();

    void onMetadataLoaded(WebPageMetadata metadata);

    void showArticleToolbar(String articleId);

    void showDefaultToolbar(String url);

    void showMetadata(WebPageMetadata metadata);

    void showLink(String url);

    void disableShare();

    void enableShare();

    void openShareSheet();

    void renderToolbar(ToolbarEntity entity);
}
