/*
 * Callback interface the presenter uses to show a loaded video or an error.
 */
package com.meldabex.insights.video.view;

import com.brightcove.player.model.Video;

public interface VideoPlayerView {

    void showVideo(Video video);
    void showError();

}
