/*
 * Hosts a Videos tab and a Podcasts tab and swaps the matching child fragment into the container
 * when a tab is chosen. Each tab the user selects is also logged through AnalyticsTracker with the
 * tab's label. The progress bar behind MultiMediaView is bound in onViewCreated, so showProgress
 * and hideProgress work only after the view exists.
 */
package com.meldabex.insights.homenew.multimedia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.meldabex.insights.R
import com.meldabex.insights.analytics.AnalyticsTracker
import com.meldabex.insights.homenew.multimedia.podcast.view.PodcastFragment
import com.meldabex.insights.homenew.multimedia.video.view.VideoFragment

class MultimediaFragment : Fragment(), MultiMediaView {

    private lateinit var progressBar: ProgressBar

    private val analyticsTracker = AnalyticsTracker()

    companion object {
        fun newInstance(): MultimediaFragment {
            return MultimediaFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_multimedia, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.multimedia_progress)
        val tabLayout = view.findViewById<TabLayout>(R.id.multimedia_tabs)
        // The first tab added becomes selected automatically, before the listener is attached, so
        // the listener neither logs nor shows that selection.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.videos))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.podcasts))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                analyticsTracker.trackMultimediaTabClick(tab.text.toString())
                showTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // Shows the initially selected tab by hand, which gives VideoFragment on a fresh view.
        showTab(tabLayout.selectedTabPosition)
    }

    // The Videos tab (0) hosts VideoFragment, the Podcasts tab (1) PodcastFragment.
    private fun showTab(position: Int) {
        val fragment = if (position == 1) PodcastFragment.newInstance() else VideoFragment.newInstance()
        // replace drops the previous child and commits a new instance on every selection; using
        // the child fragment manager ties these fragments to this fragment.
        childFragmentManager.beginTransaction().replace(R.id.multimedia_container, fragment).commit()
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }
}
