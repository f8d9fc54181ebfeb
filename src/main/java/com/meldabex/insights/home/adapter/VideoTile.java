/*
 * Shows a list of videos by inflating one preview row per entry into a container and appending it.
 * Each row loads its thumbnail with Glide, shows the headline and duration, and forwards taps to
 * the video tile listener.
 */
package com.meldabex.insights.home.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.meldabex.insights.R;
import com.meldabex.insights.video.modal.VideoDetail;

public class VideoTile extends HomeFeedTile {
    /**
     * Found in initViews during construction; bind appends the preview rows here.
     */
    private LinearLayout container;

    /**
     * Creates an instance of VideoTile object.
     * @param rootView Root view of VideoTile.
     */
    public VideoTile(final View rootView) {
        super(rootView);
    }

    @Override
    public void initViews(final View view) {
        this.container = view.findViewById(R.id.video_list_container);
    }

    @Override
    public <T> void bind(final TileDetail<T> detail) {
        // The detail's value must be a VideoDetail array, or the cast throws; an empty array adds
        // no rows.
        final VideoDetail[] videoList = (VideoDetail[]) detail.getValue();
        for (final VideoDetail videoDetail : videoList) {
            final View rootView = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_home_feed_video_preview,
                    container, false);
            final ImageView thumbnailImage = rootView.findViewById(R.id.video_preview_iv);
            // The camera drawable shows until Glide delivers the thumbnail or the error image.
            thumbnailImage.setImageResource(R.drawable.camera);
            // A second request for the same URL is passed as the thumbnail of the main centered,
            // unanimated load below.
            final RequestBuilder<Drawable> thumbnailRequest = Glide.with(thumbnailImage.getContext())
                    .load(videoDetail.getThumbnailUrl());
            Glide.with(thumbnailImage.getContext()).load(videoDetail.getThumbnailUrl()).centerCrop().dontAnimate()
                    .thumbnail(thumbnailRequest).error(thumbnailImage.getResources()
                            .getDrawable(R.drawable.image_not_available,
                                    null)).listener(imageListener).into(thumbnailImage);

            final TextView headLineTv = rootView.findViewById(R.id.video_headline_tv);
            headLineTv.setText(videoDetail.getHeadline());
            // The listener is read at tap time, so setVideoTileListener must be called before the
            // user taps.
            rootView.setOnClickListener(v -> videoTileListener.onVideoClick(videoDetail));

            final TextView videoLengthTv = rootView.findViewById(R.id.video_length);
            videoLengthTv.setText(videoDetail.getFormattedDuration());
            // Rows are appended without clearing the container, so every bind call adds a full set
            // of rows.
            this.container.addView(rootView);
        }
    }

    /**
     * Does nothing, leaving the rows added by the first bind in place.
     */
    @Override
    public <T> void rebind(final TileDetail<T> detail) {

    }
}
