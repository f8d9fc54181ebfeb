/*
 * Forwards a tapped most-popular article to the view as the URL from getUrl(false), without
 * checking its item type.
 */
package com.meldabex.insights.home.presenter;

import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.home.view.MostPopularView;

public class MostPopularPresenter {
    private MostPopularView view;

    public MostPopularPresenter(MostPopularView view) {
        this.view = view;
    }

    public void openArticle(ArticleStub clicked) {
        view.openUrl(clicked.getUrl(false));
    }
}
