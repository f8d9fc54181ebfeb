/*
 * Shows one gallery video, described by a VideoDetail from the launching intent, in a Brightcove
 * player with a headline, a back button and a link to the related article. Player events (play,
 * pause, stop, completed, progress) and device rotation are passed to VideoPlayerGalleryPresenter,
 * which is built with a Brightcove Catalog and then loads the video. In return the activity acts
 * as the presenter's view: it shows the video, toggles the headline and article link, opens the
 * article and shows a one-time error dialog. Full screen is tied to orientation through the enter
 * and exit events.
 */
package com.meldabex.insights.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.R;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;
import com.meldabex.insights.video.modal.VideoDetail;
import com.meldabex.insights.video.presenter.VideoPlayerGalleryPresenter;
import com.meldabex.insights.video.view.VideoPlayerGalleryView;

public class VideoPlayerGalleryActivity extends BaseActivity implements VideoPlayerGalleryView {
    private ProgressBar progressBar;
    private VideoDetail videoDetail;
    private BrightcoveExoPlayerVideoView playerView;
    private boolean errorShown = false;
    private VideoPlayerGalleryPresenter presenter;
    private OrientationEventListener mOrientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_gallary);
        playerView = findViewById(R.id.brightcove_video_view);
        super.onCreate(savedInstanceState);

        videoDetail = (VideoDetail) getIntent().getSerializableExtra("videoDetail");
        EventEmitter eventEmitter = playerView.getEventEmitter();
        progressBar = findViewById(R.id.video_progressbar);
        TextView videoHeadline = findViewById(R.id.video_headline_tv);
        videoHeadline.setText(videoDetail.getHeadline());
        // The click lambdas read the presenter field only when they run. It is assigned later in
        // onCreate, before any click can be dispatched.
        findViewById(R.id.back_btn).setOnClickListener((view) -> presenter.close());
        findViewById(R.id.read_article_tv).setOnClickListener((view) ->
                presenter.readArticle());

        // Because these listeners set the orientation, enterFullscreen and exitFullscreen (which
        // only emit these events) change both the player mode and the screen orientation, locking
        // to sensor landscape or portrait.
        eventEmitter.on("enterFullScreen", (event -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)));
        eventEmitter.on("exitFullScreen", (event -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)));
        eventEmitter.on("play", event -> presenter.onPlay());
        eventEmitter.on("pause", event -> presenter.onPauseOrStop());
        eventEmitter.on("stop", event -> presenter.onPauseOrStop());
        eventEmitter.on("completed", event -> presenter.onCompleted());
        eventEmitter.on("progress", event -> presenter.onProgress());
        setupOrientationListener();

        // The Catalog shares the player's event emitter. The account ID and policy key are read
        // through native methods of BaseActivity.
        Catalog catalog = new Catalog(eventEmitter, BaseActivity.getBrightCoveAccountIDJNI(), BaseActivity.getBrightCovePolicyKeyJNI());
        presenter = new VideoPlayerGalleryPresenter(catalog, videoDetail, new AnalyticsTracker(), this);
        presenter.updateReadArticle();
        presenter.loadVideo(videoDetail.getVideoId());
    }

    private void setupOrientationListener() {
        // Receives the device angle in degrees, or ORIENTATION_UNKNOWN when it cannot be told (for
        // example lying flat), and hands it to the presenter unchanged.
        mOrientationListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                presenter.onRotation(orientation);
            }
        };

        // On devices that cannot detect orientation the listener stays off, so onRotation is never
        // called there.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    @Override
    public void enterFullscreen() {
        playerView.getEventEmitter().emit("enterFullScreen");
    }

    @Override
    public void showReadArticle() {
        findViewById(R.id.read_article_tv).setVisibility(View.VISIBLE);
    }

    @Override
    public void showHeadline() {
        findViewById(R.id.video_headline_tv).setVisibility(View.VISIBLE);
    }

    @Override
    public void showVideo(Video video) {
        playerView.add(video);
        // Playback starts as soon as the video is added, and only then is the loading spinner
        // hidden.
        playerView.start();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void openArticle(String url) {
        Bundle b = new Bundle();
        b.putString("url", url);
        // The URL is passed in a bundle under "url", and the browser is pushed onto the custom
        // back stack with this activity as its parent.
        CustomBackStack.getInstance().startActivityWithParentStack(WebBrowser.class, b, getActivity());
    }


    @Override
    public void showError() {
        // Only the first error during this activity's lifetime shows a dialog, so repeated
        // failures do not stack dialogs.
        if (!errorShown) {
            errorShown = true;
            MckDialog.createWithResId(
                    MckDialogType.ERROR, R.string.dialog_video_error_title, false
                    , false).show(
                    getSupportFragmentManager(),
                    "fragMckDialog");
        }
    }

    @Override
    public void dismiss() {
        // Closing goes through the normal back handling rather than a direct finish().
        onBackPressed();
    }


    @Override
    public void exitFullscreen() {
        playerView.getEventEmitter().emit("exitFullScreen");
    }

    @Override
    public int getPlaybackPosition() {
        return playerView.getCurrentPosition();
    }

    @Override
    public void pauseVideo() {
        playerView.pause();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new orientation constant to the presenter after the base class has handled
        // the change.
        presenter.onConfigurationChanged(newConfig.orientation);
    }

    @Override
    protected void onPause() {
        // The player is paused before the base onPause, so playback halts whenever the activity
        // leaves the foreground.
        playerView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Switches the orientation listener off so it stops calling the presenter once the
        // activity is destroyed.
        mOrientationListener.disable();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reads the system auto-rotate setting (1 on, 0 off, 0 if missing) on every focus gain or
        // loss, ignoring hasFocus. The presenter is active only while auto-rotate is on.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            presenter.setActive(true);
        } else {
            presenter.setActive(false);
        }
    }

    @Override
    public void hideReadArticle() {
        findViewById(R.id.read_article_tv).setVisibility(View.GONE);
    }

    @Override
    public void hideHeadline() {
        findViewById(R.id.video_headline_tv).setVisibility(View.GONE);
    }
}
