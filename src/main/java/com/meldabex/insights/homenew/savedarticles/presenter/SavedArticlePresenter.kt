/*
 * Drives the saved-articles screen: it toggles the sign-up prompt depending on whether a user is
 * present, loads that user's saved articles into either a list or an empty state, opens an article
 * and deletes one. Both repository calls subscribe on the IO scheduler and observe on the Android
 * main thread, so every view call in the observers runs there. updateUser is the entry point that
 * also records reading-list analytics before loading. reload refetches without those steps.
 */
package com.meldabex.insights.homenew.savedarticles.presenter

import com.meldabex.insights.R
import com.meldabex.insights.analytics.AnalyticsTracker
import com.meldabex.insights.api.BaseObserver
import com.meldabex.insights.data.User
import com.meldabex.insights.data.UserAction
import com.meldabex.insights.homenew.savedarticles.repository.SavedArticleRepository
import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleDetail
import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleToDelete
import com.meldabex.insights.homenew.savedarticles.view.SavedArticleView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.TimeUnit

class SavedArticlePresenter(
        private val view: SavedArticleView,
        private val repository: SavedArticleRepository,
        private val analyticsTracker: AnalyticsTracker
) {

    fun updateUser(user: User?) {
        // A null user still gets a load, with null passed to the repository; only the sign-up
        // prompt differs.
        if (user == null) {
            view.showSignUp()
        } else {
            view.hideSignUp()
        }
        analyticsTracker.trackReadingListChannel()
        analyticsTracker.trackReadingListAccess()
        reload(user)
    }

    private fun loadArticles(user: User?) {
        repository.getSavedArticles(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<List<SavedArticleDetail>>() {

                    override fun onNext(response: List<SavedArticleDetail>) {
                        handleArticles(response)
                    }

                    private fun handleArticles(savedArticleList: List<SavedArticleDetail>) {
                        // An empty result hides and then re-shows the empty state without calling
                        // showArticles, so the view's current list is left as it is here.
                        if (savedArticleList.isEmpty()) {
                            view.hideEmptyState()
                            view.showEmptyState()
                        } else {
                            view.hideEmptyState()
                            view.showArticles(savedArticleList)
                        }
                    }
                })

    }

    fun deleteArticle(user: User?, savedArticleDetail: SavedArticleDetail) {
        // The timestamp is truncated to whole seconds, so 12,345 ms becomes 12.
        val savedArticleToDelete = SavedArticleToDelete(
                TimeUnit.MILLISECONDS.toSeconds(Date().time),
                UserAction.DELETE_FROM_READING_LIST.value,
                savedArticleDetail.id,
                savedArticleDetail.position
        )
        // Tracked before the deletion runs, so failed deletions are counted too.
        analyticsTracker.trackRemoveFromReadingList(savedArticleDetail.title)
        repository.deleteArticle(user, savedArticleToDelete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Int>() {
                    override fun onNext(response: Int) {
                        handleDeleteResult(response)
                    }

                    // dbResponse is the number of saved articles left after the deletion
                    private fun handleDeleteResult(dbResponse: Int) {
                        // Zero or a negative count both lead to the empty state.
                        if (dbResponse > 0) {
                            view.showArticleCount()
                        } else {
                            view.hideEmptyState()
                            view.showEmptyState()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Hands the article back to the view with an error message before
                        // BaseObserver's own error handling runs.
                        view.restoreArticle(savedArticleDetail, R.string.rl_delete_error)
                        super.onError(e)
                    }
                })
    }

    fun showArticle(savedArticleDetail: SavedArticleDetail) {
        view.showArticle(savedArticleDetail)
        analyticsTracker.trackReadingListClick(savedArticleDetail.title)
    }

    /**
     * Skips the sign-up toggle and access analytics that updateUser performs.
     */
    fun reload(user: User?) = loadArticles(user)

}
