package com.meldabex.insights.video.view;

public interface VideoPlayerGalleryView extends VideoPlayerView {
    int getPlaybackPosition();

    void dismiss();

    void hideArticle();

    void showPlaceholder();

    void enterFullscreen();

    void exitFullscreen();

    void showPlayer();

    void showArticle();

    void showShareSheet();

    void shareUrl(String url);
}
