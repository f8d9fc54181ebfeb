package com.meldabex.insights.home.adapter;

import com.meldabex.insights.video.modal.VideoDetail;

/**
 * Callback listener for video tiles in Home feeds.
 *
 */
public interface VideoTileClickListener {
    /**
     * Video detail for corresponding selected tile.
     *
     * @param videoDetail Video Detail object for selected video tile
     */
    void onVideoClick(VideoDetail videoDetail);
}
