/*
 * Drives a gallery video screen: it loads a video from the Brightcove catalog, shows it in the
 * view, switches fullscreen and article controls on rotation and orientation change, and sends
 * playback events to the analytics tracker. Playback callbacks from the view read the current
 * position from it and report that position. Progress checks fire one-time 25, 50 and 75 percent
 * milestones kept in a shared list. Rotation is acted on only after setActive(true).
 */
package com.meldabex.insights.video.presenter;

import android.content.res.Configuration;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.model.Video;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.analytics.MediaWrapperWithOffset;
import com.meldabex.insights.video.modal.VideoDetail;
import com.meldabex.insights.video.modal.VideoPlayerState;
import com.meldabex.insights.video.view.VideoPlayerGalleryView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class VideoPlayerGalleryPresenter extends VideoPlayerPresenter {
    private final VideoDetail videoDetail;
    private final AnalyticsTracker analyticsTracker;
    private VideoPlayerGalleryView galleryView;
    private VideoPlayerState rotationState;
    private boolean active;
    /**
     * Pending milestones, where 1, 2 and 3 stand for 25, 50 and 75 percent; each is removed when
     * reported, so it fires at most once per presenter.
     */
    private ArrayList<Integer> milestones;

    public VideoPlayerGalleryPresenter(Catalog catalog, VideoDetail videoDetail, AnalyticsTracker analyticsTracker, VideoPlayerGalleryView view) {
        super(catalog, view);
        this.videoDetail = videoDetail;
        this.analyticsTracker = analyticsTracker;
        this.galleryView = view;
        this.rotationState = new VideoPlayerState();
        this.milestones = new ArrayList<>();
        milestones.add(1);
        milestones.add(2);
        milestones.add(3);
    }

    /**
     * Removes the milestone, then recurses to lower ones first, so skipped milestones are sent in
     * ascending order. At 80 percent with all pending, 3 removes itself and recurses to 2, then to
     * 1, then to 0, which is absent and stops; 1, 2 and 3 then report in turn.
     */
    private void reportMilestone(int milestone) {
        if (milestones.remove(Integer.valueOf(milestone))) {
            reportMilestone(milestone - 1);
        } else {
            return;
        }
        MediaWrapperWithOffset media = null;
        // Offsets are fractions of the stored duration; milestone 2 on a 120,000 ms video reports
        // 60,000. Each report is a stop followed by a play at that offset.
        switch (milestone) {
            case 1:
                media = new MediaWrapperWithOffset(videoDetail.getHeadline(), videoDetail.getDuration() * 0.25);
                break;
            case 2:
                media = new MediaWrapperWithOffset(videoDetail.getHeadline(), videoDetail.getDuration() * 0.5);
                break;
            case 3:
                media = new MediaWrapperWithOffset(videoDetail.getHeadline(), videoDetail.getDuration() * 0.75);
                break;
            default:
                return;
        }
        analyticsTracker.stopMovie(media);
        analyticsTracker.playMovie(media);
    }

    public void onCompleted() {
        analyticsTracker.endMovie(new MediaWrapperWithOffset(videoDetail.getHeadline(), galleryView.getPlaybackPosition()));
    }

    public void onPlay() {
        analyticsTracker.playMovie(new MediaWrapperWithOffset(videoDetail.getHeadline(), galleryView.getPlaybackPosition()));
    }

    private void reportProgress() {
        // A zero duration would divide by zero below; an empty list means every milestone is
        // already done.
        if (milestones.isEmpty() || videoDetail.getDuration() == 0) {
            return;
        }
        // Integer percentage: position 30,000 of 120,000 ms gives 25, which fires milestone 1 only
        // while none has been reported (size 3). A later, higher percentage still reports any
        // earlier pending milestones through the recursion.
        long percentWatched = galleryView.getPlaybackPosition() * 100 / videoDetail.getDuration();
        if (percentWatched >= 25 && percentWatched < 50 && milestones.size() == 3) {
            reportMilestone(1);
        } else if (percentWatched >= 50 && percentWatched < 75 && milestones.size() >= 2) {
            reportMilestone(2);
        } else if (percentWatched >= 75 && percentWatched < 100) {
            reportMilestone(3);
        }
    }

    public void updateReadArticle() {
        if (videoDetail.hasArticleUrl()) {
            galleryView.showReadArticle();
        } else {
            galleryView.hideReadArticle();
        }
    }

    /**
     * Ignored while inactive; rotationState keeps its state between calls and decides whether this
     * rotation enters or exits landscape.
     */
    public void onRotation(int rotation) {
        if (!active) {
            return;
        }
        if (rotationState.enterLandscape(rotation)) {
            galleryView.enterFullscreen();
        } else if (rotationState.exitLandscape(rotation)) {
            galleryView.exitFullscreen();
        }
    }

    @Override
    public void loadVideo(@NotNull String videoId) {
        // On success the video goes through keepOnlyHls, analytics starts with the catalog video's
        // duration, and the view shows it; on failure the view shows an error.
        catalog.findVideoByID(videoId, new VideoListener() {
            @Override
            public void onError(String error) {
                super.onError(error);
                galleryView.showError();
            }

            @Override
            public void onVideo(Video video) {
                keepOnlyHls(video);
                analyticsTracker.startMovie(videoDetail.getHeadline(), video.getDuration());
                galleryView.showVideo(video);
            }
        });
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void close() {
        galleryView.dismiss();
    }

    /**
     * Landscape hides the headline and the article link; otherwise the headline returns and the
     * link is shown only when an article URL exists.
     */
    public void onConfigurationChanged(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            galleryView.hideHeadline();
            galleryView.hideReadArticle();
        } else {
            galleryView.showHeadline();
            updateReadArticle();
        }
    }

    public void readArticle() {
        String url = videoDetail.getArticleUrl();
        analyticsTracker.trackArticleLinkClick(videoDetail.getHeadline());
        galleryView.pauseVideo();
        galleryView.openArticle(url);
    }

    public void onPauseOrStop() {
        analyticsTracker.stopMovie(new MediaWrapperWithOffset(videoDetail.getHeadline(), galleryView.getPlaybackPosition()));
        reportProgress();
    }

    public void onProgress() {
        reportProgress();
    }
}
