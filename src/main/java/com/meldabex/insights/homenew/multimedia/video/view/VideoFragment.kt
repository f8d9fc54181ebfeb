/*
 * Shows a vertical list of videos and opens a player screen for the one picked. onCreate builds a
 * VideoPresenter over a VideoRepository that uses the app's feed config, an API-created
 * VideoClient, and resource and secret providers, and starts loading at once. The presenter
 * answers through the VideoView methods showVideos and showVideo. Adapter taps go back through the
 * presenter. showVideos touches the RecyclerView, which is only assigned in onViewCreated, so the
 * list can only be shown after the view exists.
 */
package com.meldabex.insights.homenew.multimedia.video.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldabex.insights.FeedConfig
import com.meldabex.insights.MeldaBexApp
import com.meldabex.insights.R
import com.meldabex.insights.analytics.AnalyticsTracker
import com.meldabex.insights.api.ApiClient
import com.meldabex.insights.auth.AuthenticationRepository
import com.meldabex.insights.home.ResourceProvider
import com.meldabex.insights.homenew.SecretProvider
import com.meldabex.insights.homenew.multimedia.video.presenter.VideoPresenter
import com.meldabex.insights.homenew.multimedia.video.repository.VideoClient
import com.meldabex.insights.homenew.multimedia.video.repository.VideoRepository
import com.meldabex.insights.video.VideoPlayerGalleryActivity
import com.meldabex.insights.video.modal.VideoDetail

class VideoFragment : Fragment(), VideoView, VideoAdapter.OnVideoClickListener {

    private lateinit var videosListView: RecyclerView

    private lateinit var videoPresenter: VideoPresenter

    /**
     * Created on first use and kept for the fragment's lifetime, so the same adapter is reattached
     * if the view is rebuilt.
     */
    private val videoAdapter by lazy { VideoAdapter() }

    companion object {
        fun newInstance(): VideoFragment {
            return VideoFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_videos, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the fragment has no context or the application is not a MeldaBexApp.
        val meldabexApp = context?.applicationContext as MeldaBexApp
        val feedConfig = FeedConfig.getInstance(meldabexApp)
        val apiClient = ApiClient.getInstance(feedConfig, AuthenticationRepository.create(context))
        val videoClient = apiClient.createService<VideoClient>(VideoClient::class.java)
        val resourceProvider = ResourceProvider(context)
        val secretProvider = SecretProvider()
        val videoRepository = VideoRepository(videoClient, feedConfig, resourceProvider, secretProvider)
        val tracker = AnalyticsTracker()
        videoPresenter = VideoPresenter(videoRepository, this, tracker)
        videoPresenter.loadVideos()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videosListView = view.findViewById(R.id.video_list)
        videosListView.layoutManager = LinearLayoutManager(context)
        videosListView.adapter = videoAdapter
    }

    override fun showVideo(videoDetail: VideoDetail) {
        val intent = Intent(context, VideoPlayerGalleryActivity::class.java)
        // putExtra only accepts VideoDetail if it is Parcelable or Serializable.
        intent.putExtra("videoDetail", videoDetail)
        startActivity(intent)
    }

    override fun onVideoClick(videoDetail: VideoDetail) {
        videoPresenter.onVideoClick(videoDetail)
    }

    override fun showVideos(videoDetailList: List<VideoDetail>) {
        // The adapter gets the list before this fragment is registered as its click listener, and
        // that listener is what routes taps to onVideoClick.
        videosListView.adapter = videoAdapter
        videoAdapter.setVideos(videoDetailList)
        videoAdapter.setVideoClickListener(this)
    }
}
