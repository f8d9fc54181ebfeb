/*
 * Fills in missing article URLs in the reading-list database. updateArticles reads, on the io
 * scheduler, the ids that have no URL and starts one fetch per id through the post repository.
 * Each fetched article's URL is written back to the database. Every subscription is kept so that
 * disposeAll can cancel work still in flight.
 */
package com.meldabex.insights.readinglist;

import com.meldabex.insights.article.api.PostRepository;
import com.meldabex.insights.offline.ReadingListContentProvider.MainDatabaseHelper;
import com.meldabex.insights.util.Log;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ReadingListWorker {

    /**
     * Holds the outer subscription plus one per fetched id; entries are never removed.
     */
    private List<Disposable> disposables = new ArrayList<>();
    private MainDatabaseHelper database;
    private final PostRepository postRepository;

    public void updateArticles() {
        Callable<Boolean> callable = () -> {
            // The query runs inside the callable, so it runs on the io thread.
            List<String> ids = database.getIdsWithoutUrl();
            Log.debug("ReadingListWorker", "updating articles => " + ids);
            for (String id: ids) {
                // Each id has its own subscription, so one failed fetch is logged without stopping
                // the others.
                Disposable disposable = postRepository.fetchArticle(id).subscribe(
                    article -> {
                        database.updateArticleUrl(id, article.getUrl());
                        Log.debug("ReadingListWorker", "updated article => " + id);
                    },
                    error -> Log.error("ReadingListWorker", error.getLocalizedMessage()));
                disposables.add(disposable);
            }
            // True means all fetches were started, not that any finished.
            return true;
        };
        Disposable disposable = Observable.fromCallable(callable)
            .subscribeOn(Schedulers.io())
            .subscribe(result -> Log.debug("ReadingListWorker", "Updating articles queued " + String.valueOf(result)),
                e -> Log.error("ReadingListWorker", e.getLocalizedMessage()));
        disposables.add(disposable);
    }

    public ReadingListWorker(MainDatabaseHelper database, PostRepository postRepository) {
        this.database = database;
        this.postRepository = postRepository;
    }

    public void disposeAll() {
        for (Disposable d: disposables) {
            // Already disposed subscriptions are skipped.
            if (!d.isDisposed()) {
                d.dispose();
            }
        }
    }
}
