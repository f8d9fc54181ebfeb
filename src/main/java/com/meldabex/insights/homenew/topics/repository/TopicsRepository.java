/*
 * Supplies topics grouped by category, taken from the process-wide RuntimeAppCache when it already
 * holds them and otherwise fetched through TopicsClient from the configured browseItemsURL. A
 * non-empty fetched map is stored in that cache, so later calls from any caller skip the network
 * while the cache keeps it.
 */
package com.meldabex.insights.homenew.topics.repository;

import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.data.User;
import com.meldabex.insights.homenew.topics.repository.entities.TopicCategoryDetail;
import com.meldabex.insights.homenew.topics.repository.entities.TopicsResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicsRepository {
    private FeedConfig feedConfig;
    private TopicsClient client;

    public TopicsRepository(FeedConfig config, TopicsClient client) {
        this.feedConfig = config;
        this.client = client;
    }

    public Observable<Map<String, List<TopicCategoryDetail>>> loadTopics(User user) {
        RuntimeAppCache cache = RuntimeAppCache.getInstance();

        // Null means nothing is cached yet; an empty fetched map is never stored, so an empty
        // result leads to a fresh request next time.
        if (cache.getTopicCategories() == null) {
            Map map = new HashMap();
            // With no user, an empty header map is sent, so the request carries no token header.
            Map headers = user != null ? user.getUserTokenHeader() : map;
            Observable<TopicsResponse> observable = client.getTopics(headers, feedConfig.getUrl("browseItemsURL"));
            return observable.flatMap(response -> {
                        Map<String, List<TopicCategoryDetail>> topics = response.getTopicsByCategory();
                        if (!topics.isEmpty()) {
                            cache.setTopicCategories(topics);
                        }
                        return Observable.just(topics);
                    }
            );
        } else {
            return Observable.just(cache.getTopicCategories());
        }
    }
}
