/*
 * Commands for a collection screen: display an article stub or open a URL.
 */
package com.meldabex.insights.home.view;

import com.meldabex.insights.data.ArticleStub;

public interface CollectionView {
    void showArticle(ArticleStub articleStub);

    void openUrl(String url);
}
