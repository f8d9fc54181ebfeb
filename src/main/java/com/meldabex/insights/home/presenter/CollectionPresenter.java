/*
 * Routes a tapped article stub: collection-type stubs are shown by the view as an article, and
 * every other type is opened as the URL returned by getUrl(false).
 */
package com.meldabex.insights.home.presenter;

import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.ItemType;
import com.meldabex.insights.home.view.CollectionView;

public class CollectionPresenter {
    private CollectionView view;

    public CollectionPresenter(CollectionView view) {
        this.view = view;
    }

    public void openStub(ArticleStub clicked) {
        if (clicked.getType() == ItemType.COLLECTION) {
            view.showArticle(clicked);
        } else {
            view.openUrl(clicked.getUrl(false));
        }
    }
}
