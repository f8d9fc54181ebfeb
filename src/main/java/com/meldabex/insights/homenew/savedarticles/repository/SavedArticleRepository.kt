/*
 * Keeps saved articles in step across a remote API, a local database and the process-wide
 * RuntimeAppCache list. Reads return the cached list when it exists. Otherwise signed-out users
 * load from the database and signed-in users fetch from the API, and the result is stored in the
 * cache. Deletion calls the API for signed-in users, then removes the article from the database
 * and removes the cached entry by its position. Callers must pass a position that indexes the
 * current cached list.
 */
package com.meldabex.insights.homenew.savedarticles.repository

import com.meldabex.insights.FeedConfig
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache
import com.meldabex.insights.data.User
import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleDeleteRequestPayload
import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleDetail
import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleToDelete
import com.meldabex.insights.offline.ReadingListContentProvider
import io.reactivex.rxjava3.core.Observable

class SavedArticleRepository(private val apiClient: SavedArticleApiClient,
                             private val feedConfig: FeedConfig,
                             private val db: ReadingListContentProvider.MainDatabaseHelper) {

    // Emits the number of saved articles left in the cache after the deletion
    fun deleteArticle(user: User?, article: SavedArticleToDelete): Observable<Int> = if (user != null) {
        // The local removal runs inside map, so it happens only after the API emits a response,
        // and an error from the call skips it.
        apiClient.deleteSavedArticle(user.userTokenHeader,
                feedConfig.getUrl("readingListUpdateURL"),
                SavedArticleDeleteRequestPayload(listOf(article)))
                .map {
                    db.deleteArticle(article.articleId)
                    // removeAt throws if position is outside the cached list; inside map that
                    // exception reaches the subscriber as an error.
                    RuntimeAppCache.getInstance().savedArticles.removeAt(article.position)
                    RuntimeAppCache.getInstance().savedArticles.size
                }
    } else {
        // Signed-out users change only local storage; just(true) supplies one value so the same
        // removal chain runs.
        Observable.just(true)
                .map {
                    db.deleteArticle(article.articleId)
                    RuntimeAppCache.getInstance().savedArticles.removeAt(article.position)
                    RuntimeAppCache.getInstance().savedArticles.size
                }
    }

    fun getSavedArticles(user: User?): Observable<List<SavedArticleDetail>> {
        // Any non-null cache, even an empty one, returns at once, so the database and API are not
        // read again here.
        return if (RuntimeAppCache.getInstance().savedArticles == null) {
            if (user == null) {
                RuntimeAppCache.getInstance().setSavedArticles(db.savedArticles)
                Observable.just(db.savedArticles)
            } else {
                apiClient.fetchSavedArticles(user.userTokenHeader, feedConfig.getUrl("getReadingListURL"))
                        .map {
                            // A failed response is cached as an empty list, so later calls return
                            // that empty list instead of refetching.
                            if (it.isSuccess()) {
                                RuntimeAppCache.getInstance().setSavedArticles(it.getArticles())
                                it.getArticles()
                            } else {
                                val articles = ArrayList<SavedArticleDetail>()
                                RuntimeAppCache.getInstance().setSavedArticles(articles)
                                articles
                            }
                        }
            }
        } else {
            Observable.just(RuntimeAppCache.getInstance().savedArticles)
        }
    }

}
