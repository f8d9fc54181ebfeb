/*
 * Supplies the video list either from the in-memory home page cache or from the feed API.
 * getVideos picks the source. On the network path, each VideoDetail in the response goes through
 * populateDetail, which makes one blocking Brightcove request per video and fills in thumbnail,
 * duration and headline. Because that request blocks inside map, the work runs on whatever
 * scheduler the caller subscribes on, such as the presenter's IO scheduler.
 */
package com.meldabex.insights.homenew.multimedia.video.repository

import com.meldabex.insights.FeedConfig
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache
import com.meldabex.insights.data.BrightcoveVideo
import com.meldabex.insights.home.ResourceProvider
import com.meldabex.insights.homenew.SecretProvider
import com.meldabex.insights.tools.StringUtils
import com.meldabex.insights.video.modal.VideoDetail
import io.reactivex.rxjava3.core.Observable

class VideoRepository {

    private val videoClient: VideoClient
    private val feedConfig: FeedConfig
    private val resourceProvider: ResourceProvider
    private val secretProvider: SecretProvider
    constructor(videoClient: VideoClient, feedConfig: FeedConfig, resourceProvider: ResourceProvider, secretProvider: SecretProvider) {
        this.videoClient = videoClient
        this.feedConfig = feedConfig
        this.resourceProvider = resourceProvider
        this.secretProvider = secretProvider
    }

    // Fills in thumbnail, duration and headline from the Brightcove video metadata.
    private fun populateDetail(detail: VideoDetail): VideoDetail {
        // The same policy key from secretProvider is written into three headers, including inside
        // the Content-Type value.
        val policykey = secretProvider.brightCovePolicyKey
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json;pk=$policykey"
        headers["Authorization"] = "BCOV-Policy $policykey"
        headers["BCOV-Policy"] = policykey
        val videoId: String = detail.videoId
        // The video id is appended straight onto the configured base URL; no separator is added
        // here.
        val url = secretProvider.brightCoveUrl  + videoId
        // blockingFirst waits for the first emission, so a response with three videos makes three
        // sequential requests. An error from any of them propagates out of map and ends the whole
        // list stream.
        val video: BrightcoveVideo = videoClient.fetchBrightcoveVideo(headers, url).blockingFirst()
        // The detail object is mutated in place and the same instance is returned.
        detail.setThumbnailUrl(video.thumbnailUrl)
        detail.setDuration(video.duration)

        var headline = detail.headline
        // A headline that StringUtils.isBlank rejects falls back to the field read from the
        // Brightcove video. HTML is stripped in either case.
        headline = if (StringUtils.isBlank(headline)) video.getFIELD_NAME() else headline
        detail.setHeadline(resourceProvider.stripHtml(headline))
        return detail
    }

    // Uses the cached home feed when available, otherwise loads the list from the feed API.
    fun getVideos(): Observable<List<VideoDetail>> {
        val cache = RuntimeAppCache.getInstance()
        val homePage = cache.homePageStream.value
        // Both conditions must hold. Cached details are emitted as they are, without
        // populateDetail, so they skip the Brightcove lookup entirely.
        if (cache.isActive && homePage?.videoDetail != null) {
            val videoDetail = homePage.videoDetail
            return Observable.just(videoDetail.asList())
        } else {
            val headers = HashMap<String, String>()
            // The feed request is sent with an empty header map, to the URL stored under the
            // "videoURL" key.
            val url: String = feedConfig.getUrl("videoURL")
            return videoClient.fetchVideoResponse(headers, url)
                    .map { response ->
                        val videoDetails = response.videoDetails
                        val detailList = mutableListOf<VideoDetail>()
                        videoDetails.forEach { detail ->
                            val videoDetail = populateDetail(detail)
                            detailList.add(videoDetail)
                        }
                        detailList
                    }
        }
    }
}
