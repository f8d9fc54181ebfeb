/*
 * Turns a user's removal of several reading-list articles into one sync request, and reports a
 * failed request back to the view. removeArticles builds one delete entry per article id, each
 * stamped with the current time in seconds, and records one analytics removal per title. The
 * request runs on the io scheduler and its callbacks run on the main thread. A response is only
 * logged, while an error is logged and shown as a localized delete-error message.
 */
package com.meldabex.insights.readinglist;

import com.google.gson.JsonObject;
import com.meldabex.insights.R;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.api.BaseObserver;
import com.meldabex.insights.data.UserAction;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.util.Log;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ReadingListPresenter {


    /**
     * All four collaborators come from the constructor and are never replaced.
     */
    private ReadingListView view;
    private ReadingListRepository repository;
    private AnalyticsTracker analytics;
    private ResourceProvider resources;

    public ReadingListPresenter(ReadingListView view,
                                ReadingListRepository repository,
                                AnalyticsTracker analytics,
                                ResourceProvider resources) {
        this.view = view;
        this.repository = repository;
        this.analytics = analytics;
        this.resources = resources;
    }

    /**
     * Keys are article ids; values are titles, used only for analytics. An empty map still sends a
     * sync with an empty list.
     */
    public void removeArticles(Map<String, String> titlesById) {
        //prep the request
        List<ReadingListArticle> articles = new ArrayList<>();
        for (String id: titlesById.keySet()) {
            // toSeconds truncates, so 5 999 ms becomes 5 s; each entry takes its own reading of
            // the clock.
            long timestamp = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());
            int action = UserAction.DELETE_FROM_READING_LIST.getValue();
            articles.add(new ReadingListArticle(timestamp, action, id));
            //track deleted
            analytics.trackRemoveFromReadingList(titlesById.get(id));
        }

        // Observing on the main thread means view.showError is called from the main thread.
        repository.syncReadingList(articles)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<JsonObject>() {
                @Override
                public void onNext(@NonNull JsonObject objectResponse) {
                    Log.debug(ReadingListRepository.class.getSimpleName(), objectResponse.toString());
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    Log.error(ReadingListRepository.class.getSimpleName(), e.getMessage(), e);
                    // No success message is shown; only the error path reaches the view.
                    view.showError(resources.getStringResource(R.string.rl_delete_error));
                }
            });
    }
}
