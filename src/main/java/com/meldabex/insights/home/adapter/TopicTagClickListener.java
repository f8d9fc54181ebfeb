/*
 * Callback receiving the tapped ArticleStub; HomeFeedTile keeps one through setTopicTagListener.
 */
package com.meldabex.insights.home.adapter;

import com.meldabex.insights.data.ArticleStub;

public interface TopicTagClickListener {
    void onTopicTagClick(ArticleStub articleStub);
}
