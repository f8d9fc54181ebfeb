/*
 * Handles taps in a section feed: collection stubs are shown by the view as articles, while any
 * other item type is opened by the URL from getUrl(false).
 */
package com.meldabex.insights.home.presenter;

import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.ItemType;
import com.meldabex.insights.home.view.SectionFeedView;

public class SectionFeedPresenter {
    private SectionFeedView view;

    public SectionFeedPresenter(SectionFeedView view) {
        this.view = view;
    }

    public void openFeedItem(ArticleStub clicked) {
        if (clicked.getType() == ItemType.COLLECTION) {
            view.showArticle(clicked);
        } else {
            view.openUrl(clicked.getUrl(false));
        }
    }

}
