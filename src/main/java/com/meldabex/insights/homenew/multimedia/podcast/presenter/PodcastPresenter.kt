/*
 * Pages through podcasts for the view: it asks the repository for pageSize items starting at
 * startIndex on an IO thread and hands each result to the view on the main thread. The loading
 * flag keeps scroll-driven requests from overlapping. The total reported by each result, checked
 * against the running loadedCount, decides whether another page is requested. A click is tracked
 * by title before the podcast's URL is opened.
 */
package com.meldabex.insights.homenew.multimedia.podcast.presenter

import com.meldabex.insights.analytics.AnalyticsTracker
import com.meldabex.insights.api.BaseObserver
import com.meldabex.insights.data.ArticleStub
import com.meldabex.insights.data.Category
import com.meldabex.insights.homenew.multimedia.podcast.repository.PodcastRepository
import com.meldabex.insights.homenew.multimedia.podcast.view.PodcastView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class PodcastPresenter(private val repository: PodcastRepository,
                       private val view: PodcastView,
                       private val tracker: AnalyticsTracker) {
    private var startIndex: Int = 0
    /**
     * Starts at Integer.MAX_VALUE so the first check passes before any total is known.
     */
    private var totalResults = Integer.MAX_VALUE
    private var loadedCount: Int = 0
    private var pageSize = 5
    private var loading = false

    fun loadNextPageIfNeeded() {
        // For example, totalResults 12 with loadedCount 10 still fetches, while 12 of 12 stops
        // paging.
        if (!loading && totalResults > loadedCount) {
            fetchNextPage()
        }
    }

    fun fetchNextPage() {
        loading = true
        repository.fetchPodcasts(
                startIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Category>() {

                    override fun onNext(category: Category) {
                        loading = false
                        // Advances by pageSize, not by the number of articles returned, so the
                        // offsets run 0, 5, 10 and so on.
                        startIndex += pageSize
                        totalResults = category.totalResults()
                        loadedCount += category.articles.size
                        view.showPodcasts(category.totalResults(), category.articles)
                    }

                    override fun onError(e: Throwable) {
                        // Clearing the flag lets a later scroll retry the same startIndex, which
                        // is left unchanged on failure.
                        loading = false
                        super.onError(e)
                    }
                })
    }

    fun onPodcastClicked(podcast: ArticleStub) {
        tracker.trackTileToTileClicks(podcast.title)
        view.openPodcast(podcast.getUrl())
    }
}
