/*
 * Fetches a single article. It looks up the article endpoint in the feed configuration under the
 * key "articleURL" and passes it with the article id to PostApiClient. The client's Observable is
 * returned unchanged, so subscribing to it is what triggers the request.
 */
package com.meldabex.insights.article.api;

import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.article.ArticleDownloadManager;
import com.meldabex.insights.data.Article;
import com.meldabex.insights.home.ResourceProvider;

import io.reactivex.rxjava3.core.Observable;

public class PostRepository {
    private final FeedConfig config;
    private final PostApiClient apiClient;

    public PostRepository(FeedConfig config,
                          PostApiClient apiClient,
                          ResourceProvider resourceProvider,
                          ArticleDownloadManager articleDownloadManager) {
        this.config = config;
        this.apiClient = apiClient;
    }

    public Observable<Article> fetchArticle(String articleId) {
        // The URL is looked up on each call rather than stored at construction, so whatever getUrl
        // returns at call time is the endpoint used.
        String articleApiUrl = config.getUrl("articleURL");
        return apiClient.fetchArticle(articleApiUrl, articleId);
    }
}
