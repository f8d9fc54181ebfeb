/*
 * Syncs a batch of reading-list articles: each is first deleted from the local database by its
 * article id, then, if a user is set, the whole list is posted to the configured update URL with
 * that user's auth headers.
 */
package com.meldabex.insights.readinglist;

import com.google.gson.JsonObject;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.api.BaseRepository;
import com.meldabex.insights.data.User;
import com.meldabex.insights.offline.ReadingListContentProvider.MainDatabaseHelper;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public class ReadingListRepository extends BaseRepository {

    private ReadingListApiClient apiClient;
    private MainDatabaseHelper database;
    private final FeedConfig config;
    private final User user;

    public ReadingListRepository(ReadingListApiClient apiClient,
                                 MainDatabaseHelper database,
                                 FeedConfig config,
                                 User user) {
        this.apiClient = apiClient;
        this.database = database;
        this.config = config;
        this.user = user;
    }

    public Observable<JsonObject> syncReadingList(List<ReadingListArticle> articles) {
        // Local deletion runs before the user check, so articles are removed locally even when
        // nothing is sent to the server.
        for (ReadingListArticle article: articles) {
            database.deleteArticle(article.getArticleId());
        }
        // With no user, an empty JsonObject is emitted instead of making a network call.
        if (this.user == null) {
            return Observable.just(new JsonObject());
        }
        return apiClient.postReadingList(
            getAuthHeaders(this.user),
            config.getUrl("readingListUpdateURL"),
            new ReadingListRequestPayload(articles)
        );
    }
}
