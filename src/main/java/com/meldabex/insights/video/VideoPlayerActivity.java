/*
 * Plays a Brightcove video chosen by key and title from the launching intent, and reports playback
 * to TrackingHelper tasks. onCreate registers one listener for player events, then builds a
 * Catalog from the account ID and policy key and hands it to VideoPlayerPresenter together with
 * this activity as its VideoPlayerView. showVideo queues and starts the video, and showError shows
 * a dialog.
 */
package com.meldabex.insights.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.R;
import com.meldabex.insights.analytics.MediaWrapper;
import com.meldabex.insights.analytics.MediaWrapperWithOffset;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;
import com.meldabex.insights.util.Log;
import com.meldabex.insights.video.presenter.VideoPlayerPresenter;
import com.meldabex.insights.video.view.VideoPlayerView;

public class VideoPlayerActivity extends BaseActivity implements VideoPlayerView {
    private static final String logTag = VideoPlayerActivity.class.getSimpleName();
    BrightcoveExoPlayerVideoView playerView;
    private ProgressBar progressBar;
    /**
     * Set by the first showError call, so each activity instance shows at most one error dialog.
     */
    private boolean errorShown = false;
    String videoTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_brightcove_video);
        playerView = findViewById(R.id.brightcove_video_view);
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.video_progressbar);
        String videoKey = getIntent().getStringExtra("extraVideoId");
        videoTitle = getIntent().getStringExtra("extraVideoTitle");

        EventEmitter eventEmitter = playerView.getEventEmitter();
        // Reads the player position when each event arrives and sends it, with the title, to the
        // matching tracking task.
        final EventListener listener = event -> {
            switch (event.getType()) {
                case "play":
                    int currentPosition = playerView.getCurrentPosition();
                    new TrackingHelper.playMovie().execute(new MediaWrapperWithOffset(videoTitle, currentPosition));
                    break;
                case "pause":
                    int currentPos = playerView.getCurrentPosition();
                    new TrackingHelper.stopMovie().execute(new MediaWrapperWithOffset(videoTitle,currentPos));
                    break;
                case "stop":
                    // On stop the tracking task gets an empty argument array, with no title or
                    // position.
                    new TrackingHelper.stopMovie().execute(new MediaWrapperWithOffset[0]);
                    break;
                case "completed":
                    int endPosition = playerView.getCurrentPosition();
                    new TrackingHelper.endMovie().execute(new MediaWrapperWithOffset(videoTitle, endPosition));
                default:
                    break;
            }
        };


        // Only these four event types are routed to the listener, so its default branch handles
        // nothing else from these registrations.
        eventEmitter.on("play", listener);
        eventEmitter.on("stop", listener);
        eventEmitter.on("completed", listener);
        eventEmitter.on("pause", listener);

        Catalog catalog = new Catalog(eventEmitter, BaseActivity.getBrightCoveAccountIDJNI(), BaseActivity.getBrightCovePolicyKeyJNI());
        VideoPlayerPresenter videoPlayerPresenter = new VideoPlayerPresenter(catalog, this);
        // A missing intent extra becomes an empty string, so loadVideo is never passed null.
        videoPlayerPresenter.loadVideo(videoKey == null ? "" : videoKey);
    }


    @Override
    public void showVideo(Video video) {
        Log.error(logTag, "onVideo: video = " + video + ", Video id = " + video.getId());
        // The start event is tracked before the video is queued, using the duration from the
        // loaded Video.
        new TrackingHelper.startMovie().execute(new MediaWrapper(videoTitle, video.getDuration(), "BrightcoveExoPlayerVideoView"));
        playerView.add(video);
        playerView.start();
        // The progress bar is hidden only once the video has been added and started.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        if (!errorShown) {
            errorShown = true;
            MckDialog.createWithResId(
                    MckDialogType.ERROR, R.string.dialog_video_error_title, false, false)
                    .show(getSupportFragmentManager(), "fragMckDialog");
        }
    }


    @Override
    protected void onPause() {
        // Playback is paused before the superclass handles onPause, so the video does not keep
        // playing after the activity leaves the foreground.
        playerView.pause();
        super.onPause();
    }
}
