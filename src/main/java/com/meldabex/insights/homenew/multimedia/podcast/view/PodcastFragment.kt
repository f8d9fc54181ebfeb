/*
 * Hosts the podcast list. It builds the repository and presenter when it is created and asks for
 * the first page at once, before any view exists. Once the view is created, it attaches the
 * adapter, the row spacing and a scroll listener that asks the presenter for the next page when
 * scrolling stops at the bottom. The presenter calls back through showPodcasts and openPodcast. A
 * card tap goes from the adapter to this fragment, then to the presenter, and back here. The
 * adapter is created with the fragment, so a page that arrives before the view exists is kept
 * there until the list is attached.
 */
package com.meldabex.insights.homenew.multimedia.podcast.view

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldabex.insights.CustomBackStack
import com.meldabex.insights.FeedConfig
import com.meldabex.insights.MeldaBexApp
import com.meldabex.insights.R
import com.meldabex.insights.analytics.AnalyticsTracker
import com.meldabex.insights.api.ApiClient
import com.meldabex.insights.auth.AuthenticationRepository
import com.meldabex.insights.browser.WebBrowser
import com.meldabex.insights.data.ArticleStub
import com.meldabex.insights.homenew.multimedia.podcast.presenter.PodcastPresenter
import com.meldabex.insights.homenew.multimedia.podcast.repository.PodcastRepository
import com.meldabex.insights.homenew.multimedia.podcast.repository.SectionFeedApiClient

class PodcastFragment : Fragment(), PodcastView, PodcastAdapter.OnPodcastClickListener {

    companion object {
        fun newInstance(): PodcastFragment {
            return PodcastFragment()
        }
    }

    private val adapter = PodcastAdapter()
    private lateinit var presenter: PodcastPresenter
    private lateinit var podcastListView: RecyclerView

    /**
     * Puts the same gap under every row, the loading footer included.
     */
    private class VerticalSpaceDecoration(private val bottomSpacing: Float) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            //bottomSpacing acts as px and no conversion is needed
            outRect.bottom = bottomSpacing.toInt()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the application context to be a MeldaBexApp, and it throws if the
        // fragment has no context.
        val feedConfig = FeedConfig.getInstance(context?.applicationContext as MeldaBexApp)
        val apiClient = ApiClient.getInstance(feedConfig, AuthenticationRepository.create(context))
                .createService(SectionFeedApiClient::class.java)
        val repository = PodcastRepository(apiClient, feedConfig)
        presenter = PodcastPresenter(repository, view = this, tracker = AnalyticsTracker())
        // This calls fetchNextPage directly, so the first request does not go through the
        // presenter's loading and total check.
        presenter.fetchNextPage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is set before the adapter is attached, so each card holder created
        // afterwards captures it.
        adapter.setOnPodcastClickListener(this)
        podcastListView = view.findViewById(R.id.podcast_list)
        podcastListView.layoutManager = LinearLayoutManager(context)
        podcastListView.adapter = adapter
        val spacing = view.context.resources
                .getDimension(R.dimen.podcast_card_margin_bottom)
        podcastListView.addItemDecoration(VerticalSpaceDecoration(spacing))
        podcastListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (isAtBottom(newState)) {
                    loadMore()
                }
            }
        })
    }

    private fun isAtBottom(newState: Int): Boolean {
        // Direction 1 means downward. The list counts as at the bottom only once scrolling has
        // settled, and this is checked only when the scroll state changes.
        return !podcastListView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE
    }

    override fun showPodcasts(totalPodcastCount: Int, podcasts: List<ArticleStub>) {
        adapter.addPodcasts(totalPodcastCount, podcasts)
    }

    override fun onPodcastClick(podcast: ArticleStub) {
        presenter.onPodcastClicked(podcast)
    }

    override fun openPodcast(url: String) {
        Bundle().apply {
            // The URL goes under the "url" key to the WebBrowser activity, which is started
            // through CustomBackStack with the host activity.
            putString("url", url)
            CustomBackStack.getInstance().startActivityWithParentStack(WebBrowser::class.java,
                    this, requireActivity())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_podcast, container, false)
    }

    fun loadMore() {
        // The presenter drops this call while a page is loading or once every reported podcast has
        // been loaded.
        presenter.loadNextPageIfNeeded()
    }
}
