/*
 * Screen operations the gallery presenter calls, including the playback position used for
 * analytics offsets and milestone percentages.
 */
package com.meldabex.insights.video.view;

public interface VideoPlayerGalleryView extends VideoPlayerView {
    int getPlaybackPosition();

    void dismiss();

    void hideHeadline();

    void hideReadArticle();

    void enterFullscreen();

    void exitFullscreen();

    void showHeadline();

    void showReadArticle();

    void pauseVideo();

    void openArticle(String url);
}
