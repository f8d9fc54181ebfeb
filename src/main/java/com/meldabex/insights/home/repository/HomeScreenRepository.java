/*
 * Extends the shared feed repository with two read-only views of the process-wide runtime cache
 * singleton. One is the home-page ReplaySubject, so a late subscriber still receives pages that
 * were already emitted. The other reports whether a home-page request is active, which the
 * presenters check to avoid starting a second fetch.
 */
package com.meldabex.insights.home.repository;

import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.bootstrap.repository.FeedApiClient;
import com.meldabex.insights.bootstrap.repository.FeedRepository;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.data.HomePage;
import com.meldabex.insights.home.ResourceProvider;

import io.reactivex.rxjava3.subjects.ReplaySubject;

public class HomeScreenRepository extends FeedRepository {
    public HomeScreenRepository(FeedApiClient mobileServiceClient, FeedConfig feedConfig,
                                ResourceProvider resourceProvider) {
        super(mobileServiceClient, feedConfig, resourceProvider);
    }

    public ReplaySubject<HomePage> getHomePageStream() {
        return RuntimeAppCache.getInstance().getHomePageStream();
    }

    public boolean isHomePageRequested() {
        return RuntimeAppCache.getInstance().isActive();
    }
}
