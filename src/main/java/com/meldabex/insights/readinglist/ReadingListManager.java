/*
 * Keeps the local reading-list database in step with add and remove events, and queues a matching
 * user action for each change it makes. onEvent checks whether the article id is already stored
 * before acting, so a remove only runs for a stored id and an add only for an unstored id. An add
 * also needs the article complete in the disk cache, and inserts the full article loaded from
 * there. The context is fetched lazily from the application and cached for all helpers.
 */
package com.meldabex.insights.readinglist;

import android.content.Context;

import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.article.ArticleCacheManager;
import com.meldabex.insights.data.Article;
import com.meldabex.insights.data.UserAction;
import com.meldabex.insights.offline.ReadingListContentProvider;
import com.meldabex.insights.offline.ReadingListContentProvider.MainDatabaseHelper;
import com.meldabex.insights.readinglist.event.ReadingListEvent;
import com.meldabex.insights.readinglist.event.ReadingListEvent.Type;
import com.meldabex.insights.recommended.UserActionService;
import com.meldabex.insights.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadingListManager {


    /**
     * Filled on first use by getContext and read only through that method.
     */
    private Context                 context;


    /**
     * BACKGROUND delivery keeps the database lookups and disk read off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ReadingListEvent event) {
        Log.debug(ReadingListManager.class.getSimpleName(), "onEventAsync()");
        final String articleId = event.getArticleId();
        final Type type = event.getType();
        final MainDatabaseHelper databaseHelper = ReadingListContentProvider.getDatabaseHelper(getContext());
        // A REMOVE for an id that is not stored does nothing and queues no action.
        if (type == Type.REMOVE && databaseHelper.containsArticleId(articleId)) {
            removeFromReadingList(articleId);
            UserActionService.enqueueAction(getContext(), articleId, UserAction.DELETE_FROM_READING_LIST);
        } else if (type == Type.ADD && !databaseHelper.containsArticleId(articleId) && ArticleCacheManager.isArticleOnDiskComplete(getContext(), articleId, true)) {
            // Reaching this block needs an ADD for an unstored id whose article is complete on
            // disk; any other combination is ignored.
            try {
                addToReadingList(ArticleCacheManager.getArticleFromFile(getContext(), articleId));
            } catch (Exception e) {
                // A failed disk read drops the event, so nothing is inserted and no ADDED action
                // is queued.
                Log.error(ReadingListManager.class.getSimpleName(), "Could not retrieve article from disk: ", e);
            }
        }
    }

    private void removeFromReadingList(String id) {
        Log.debug(ReadingListManager.class.getSimpleName(), "removeFromReadingList() - " + id);
        ReadingListContentProvider.getDatabaseHelper(getContext()).deleteArticle(id);
    }

    private void addToReadingList(Article article) {
        // The id is read from the loaded article's own data, not from the event.
        Log.debug(ReadingListManager.class.getSimpleName(), "addToReadingList() - " + article.getString("id"));
        ReadingListContentProvider.getDatabaseHelper(getContext()).insertArticle(article);

        // Queued only after the insert call returns, so the action follows the stored row.
        UserActionService.enqueueAction(getContext(), article.getString("id"), UserAction.ADDED_TO_READING_LIST);
    }


    private Context getContext() {
        Log.debug(ReadingListManager.class.getSimpleName(), "getContext()");
        // The application context is looked up once and reused on later calls.
        if (context == null) {
            context = MeldaBexApp.getAppContext();
        }
        return context;
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }
}
