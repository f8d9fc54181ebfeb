/*
 * Gson model of the feed response, in which the videos array is nested under "response" and
 * exposed through videoDetails.
 */
package com.meldabex.insights.homenew.multimedia.video.repository

import com.google.gson.annotations.SerializedName
import com.meldabex.insights.video.modal.VideoDetail

class VideoResponse {
    @SerializedName("success")
    var success = false
        private set
    @SerializedName("response")
    lateinit var response: Response
    @SerializedName("error")
    lateinit var error: String
    @SerializedName("localizedError")
    lateinit var localizedError: String

    /**
     * Because response is lateinit, reading this throws if Gson found no "response" object in the
     * JSON.
     */
    val videoDetails: Array<VideoDetail>
        get() = response.videoDetailList

    class Response {
        @SerializedName("videos")
        lateinit var videoDetailList: Array<VideoDetail>
    }
}
