package com.meldabex.insights.home.adapter;

import com.meldabex.insights.data.ArticleStub;

public interface ArticleSelectedListener {
    /**
     * Called whenever an article in Home feed is selected
     *
     * @param articleStub ArticleStub object for selected article.
     */
    void onArticleSelected(ArticleStub articleStub);
}
