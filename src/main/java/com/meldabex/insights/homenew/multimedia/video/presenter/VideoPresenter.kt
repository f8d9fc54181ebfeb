/*
 * Connects the video list screen to its data. loadVideos subscribes to the repository stream on
 * the IO scheduler and hands each emitted list to the view on the main thread. onVideoClick
 * records an analytics event before asking the view to open the chosen video. The presenter keeps
 * no list state of its own, so the view receives each list as it arrives.
 */
package com.meldabex.insights.homenew.multimedia.video.presenter

import com.meldabex.insights.analytics.AnalyticsTracker
import com.meldabex.insights.api.BaseObserver
import com.meldabex.insights.homenew.multimedia.video.repository.VideoRepository
import com.meldabex.insights.homenew.multimedia.video.view.VideoView
import com.meldabex.insights.video.modal.VideoDetail
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class VideoPresenter {
    private val repository: VideoRepository
    private val videoView: VideoView
    private val analyticsTracker: AnalyticsTracker

    constructor(repository: VideoRepository, videoView: VideoView, analyticsTracker: AnalyticsTracker) {
        this.repository = repository
        this.videoView = videoView
        this.analyticsTracker = analyticsTracker
    }

    fun loadVideos() {
        // The returned subscription is not stored here, and onError is not overridden, so failures
        // go to BaseObserver's own handling.
        repository.getVideos()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<List<VideoDetail>>() {
                    override fun onNext(videoDetail: List<VideoDetail>) {
                        videoView.showVideos(videoDetail ?: ArrayList<VideoDetail>())
                    }
                })
    }

    fun onVideoClick(videoDetail: VideoDetail) {
        // The tracking call comes before the view call, so the tap is recorded by headline even if
        // showing the video then fails.
        analyticsTracker.trackVideoOutboundLinkTap(videoDetail.headline)
        videoView.showVideo(videoDetail)
    }
}
