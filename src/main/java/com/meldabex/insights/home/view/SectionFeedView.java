/*
 * Commands for a section feed: display an article stub or open a URL.
 */
package com.meldabex.insights.home.view;

import com.meldabex.insights.data.ArticleStub;

public interface SectionFeedView {
    void showArticle(ArticleStub post);

    void openUrl(String url);
}
