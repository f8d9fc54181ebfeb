/*
 * View contract for the podcast screen: it receives a page of podcast stubs along with a total
 * count, and opens one podcast by URL.
 */
package com.meldabex.insights.homenew.multimedia.podcast.view;

import com.meldabex.insights.data.ArticleStub;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PodcastView {

  void showPodcasts(int totalCount, @NotNull List<? extends ArticleStub> items);

  void openPodcast(@NotNull String url);

}
