/*
 * Builds a paged section-feed request URL from the configured browse URL and parses each feed
 * response into a Category.
 */
package com.meldabex.insights.homenew.multimedia.podcast.repository

import com.meldabex.insights.FeedConfig
import com.meldabex.insights.data.Category

import io.reactivex.rxjava3.core.Observable

class PodcastRepository(
        private val apiClient: SectionFeedApiClient, private val config: FeedConfig) {

    /**
     * Fixed identifier appended to every request; it is sent verbatim, braces included.
     */
    private val navigationItemId = "{E60BF734-AFF1-46B8-BA90-8C4EC3DDD677}"

    fun fetchPodcasts(startIndex: Int, pageSize: Int): Observable<Category> {
        return apiClient.fetchSectionFeed(StringBuilder().apply {
            append(config.getUrl("browseURL"))
            append("&displayType=2")
            append("&navigationItemId=")
            append(navigationItemId)
            // Paging values go in unchecked, so fetchPodcasts(0, 20) adds
            // "&pagecount=20&startpageindex=0" after the fixed parameters.
            append("&pagecount=").append(pageSize)
            append("&startpageindex=").append(startIndex)

        }.toString())
                .flatMap { response -> Observable.just(Category.fromJson(response.toString())) }
    }
}
