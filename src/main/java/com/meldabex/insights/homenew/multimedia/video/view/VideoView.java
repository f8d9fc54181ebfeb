/*
 * View contract for the video screen: it shows a list of video details, or plays a single video.
 */
package com.meldabex.insights.homenew.multimedia.video.view;

import com.meldabex.insights.video.modal.VideoDetail;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface VideoView {

  void showVideos(@NotNull List<? extends VideoDetail> items);

  void showVideo(@NotNull VideoDetail videoDetail);

}
