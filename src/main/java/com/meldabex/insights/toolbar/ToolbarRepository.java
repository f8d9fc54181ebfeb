/*
 * Supplies toolbar data from three places: the page's JSON metadata, the local reading-list
 * database, and a queue of user actions. parseMetadata turns JSON into WebPageMetadata enriched
 * with configured social handles. toggleReadingList flips an article between saved and unsaved and
 * emits the resulting state. getReadingListIcon reports the stored state as an icon value.
 */
package com.meldabex.insights.toolbar;

import com.google.gson.Gson;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.data.UserAction;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.offline.ReadingListContentProvider;
import com.meldabex.insights.recommended.UserActionService;
import com.meldabex.insights.tools.StringUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ToolbarRepository {

    private final FeedConfig feedConfig;
    private final ReadingListContentProvider.MainDatabaseHelper dbHelper;
    private final ResourceProvider resourceProvider;

    public ToolbarRepository(FeedConfig feedConfig, ReadingListContentProvider.MainDatabaseHelper dbHelper, ResourceProvider resourceProvider) {
        this.feedConfig = feedConfig;
        this.dbHelper = dbHelper;
        this.resourceProvider = resourceProvider;
    }

    /**
     * Gson parsing runs on the calling thread when this method is called, not on subscription.
     * Malformed JSON therefore throws here instead of reaching onError. An empty or null string
     * becomes "{}", which yields a metadata object whose JSON fields are all unset but which still
     * carries the social handles.
     */
    public Observable<WebPageMetadata> parseMetadata(String metadataJson) {
        if (StringUtils.isEmpty(metadataJson)) {
            metadataJson = "{}";
        }
        final Gson gson = new Gson();
        WebPageMetadata metadata = gson.fromJson(metadataJson, WebPageMetadata.class);
        metadata.setSocialVerbiage(feedConfig.getSocialHandles());
        return Observable.just(metadata)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Emits false when the article was stored and has now been deleted, and true when it was
     * absent and has now been inserted. Each change also enqueues the matching user action. The
     * cached saved-article list is cleared first, on every toggle, so later reads rebuild it from
     * the database. The id is captured when this method is called.
     */
    public Observable<Boolean> toggleReadingList(WebPageMetadata metadata) {
        return Observable.just(metadata.getId())
                .flatMap(articleId -> {
                    RuntimeAppCache cache = RuntimeAppCache.getInstance();
                    cache.clearSavedArticles();
                    if (dbHelper.containsArticleId(articleId)) {
                        return Observable.just(articleId)
                                .subscribeOn(Schedulers.io())
                                .flatMap(deleteId -> {
                                    dbHelper.deleteArticle(deleteId);
                                    UserActionService.enqueueAction(resourceProvider.getContext(), deleteId, UserAction.DELETE_FROM_READING_LIST);
                                    return Observable.just(false);
                                });
                    } else {
                        return Observable.just(metadata.getId())
                                .subscribeOn(Schedulers.io())
                                .flatMap(saveId -> {
                                    // The whole metadata object is stored, not just the id, so the
                                    // saved article can be shown later from the database.
                                    dbHelper.insertWebPageMetadata(metadata);
                                    UserActionService.enqueueAction(resourceProvider.getContext(), saveId, UserAction.ADDED_TO_READING_LIST);
                                    return Observable.just(true);
                                });
                    }
                });
    }

    /**
     * Only SELECTED or UNSELECTED can come from here. DISABLED and HIDDEN are chosen by the
     * presenter.
     */
    public Observable<ToolbarEntity.ReadingListIcon> getReadingListIcon(String articleId) {
        return Observable.just(articleId)
                .subscribeOn(Schedulers.io())
                .flatMap(id -> {
                    boolean contained = dbHelper.containsArticleId(id);
                    if (contained) {
                        return Observable.just(ToolbarEntity.ReadingListIcon.SELECTED);
                    } else {
                        return Observable.just(ToolbarEntity.ReadingListIcon.UNSELECTED);
                    }
                });
    }
}
