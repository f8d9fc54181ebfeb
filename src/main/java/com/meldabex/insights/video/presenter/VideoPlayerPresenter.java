/*
 * Looks up a video by ID in the Brightcove catalog and passes the result to the view. Before it
 * reaches the view, every source collection but HLS is dropped; a failed lookup shows an error
 * instead. The result arrives later through listener callbacks, not as a return value of
 * loadVideo.
 */
package com.meldabex.insights.video.presenter;

import androidx.annotation.NonNull;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Video;
import com.meldabex.insights.video.view.VideoPlayerView;

import org.jetbrains.annotations.NotNull;

public class VideoPlayerPresenter {
    private VideoPlayerView view;
    protected Catalog catalog;

    public VideoPlayerPresenter(@NotNull Catalog catalog, @NotNull VideoPlayerView view) {
        this.view = view;
        this.catalog = catalog;
    }

    /**
     * Trims only when an HLS collection exists, so a video with no HLS keeps all its sources
     * rather than ending up with none.
     */
    protected void keepOnlyHls(@NonNull Video video) {
        // check if a Collection exists
        if (video.getSourceCollections().containsKey(DeliveryType.HLS)) {
            // loop over list of DeliveryTypes
            for (DeliveryType deliveryType : DeliveryType.values()) {
                // determine if the type matches
                if (!deliveryType.equals(DeliveryType.HLS)) {
                    // delete this if its not the one we want to keep
                    video.getSourceCollections().remove(deliveryType);
                }
            }
        }
    }

    public void loadVideo(@NotNull String videoId) {
        // Exactly one of onError or onVideo then runs for this lookup.
        catalog.findVideoByID(videoId, new VideoListener() {
            @Override
            public void onError(String error) {
                super.onError(error);
                view.showError();
            }

            @Override
            public void onVideo(Video video) {
                // Filtering comes before showVideo so the view gets the trimmed source map.
                keepOnlyHls(video);
                view.showVideo(video);
            }
        });
    }
}
