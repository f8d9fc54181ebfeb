/*
 * Plays one video URL from the launching intent inside a VideoContent view, and turns player or
 * network errors into a single error dialog. onCreate wires up the view and starts playback, or
 * finishes the activity when no URL is given. onPause pauses playback and records the position.
 * onResume seeks back to that position and plays again.
 */
package com.meldabex.insights.video;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.R;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;
import com.meldabex.insights.util.Log;

public class VideoActivity extends BaseActivity implements VideoContent.VideoContentCallbacks {

  private static final String logTag = VideoActivity.class.getSimpleName();
  private VideoContent videoContent;
  private int savedPosition;
  /**
   * Guards showError so that at most one error dialog appears during this activity's lifetime,
   * however many player or network errors arrive.
   */
  private boolean errorShown = false;

  @Override public void showError() {
    if (!errorShown) {
      errorShown = true;
      MckDialog.createWithResId(
          MckDialogType.ERROR, R.string.dialog_video_error_title, false
          , false).show(
          getSupportFragmentManager(),
          "fragMckDialog");
    }
  }

  @Override public void onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
    Log.error(logTag, "onErrorCallback");
    showError();
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String url = this.getIntent().getStringExtra("extraVideoUrl");
    // A missing or empty "extraVideoUrl" skips all setup and closes the activity at once.
    if (!TextUtils.isEmpty(url) && null == videoContent) {
      setContentView(R.layout.activity_video);
      videoContent = (VideoContent) findViewById(R.id.content);

      if (!TextUtils.isEmpty(url)) {
        String title = this.getIntent().getStringExtra("extraVideoTitle");
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.video_progressbar);

        // setUp must run before setVideoURI and start, because it binds the play button, controls
        // and spinner that start and setPlaying depend on.
        videoContent.setUp(this, (TextView) findViewById(R.id.title)
            , Html.fromHtml(title).toString()
            , findViewById(R.id.controlls_container), progressBar);
        Uri video = Uri.parse(url);
        videoContent.setVideoURI(video);
        videoContent.start();

        if (getSupportActionBar() != null) {
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          getSupportActionBar().setHomeButtonEnabled(true);
        }
      }
    } else {
      finish();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Lets the custom back stack navigate to the parent before this activity is closed.
      CustomBackStack.getInstance().handleUp(this);
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override public void onPause() {
    super.onPause();
    videoContent.setPlaying(false);
    // The position is read after pausing, so onResume can continue from the same point.
    savedPosition = videoContent.getCurrentPosition();
  }

  @Override public void onResume() {
    super.onResume();
    // A saved position of 0 counts as nothing to restore, so playback is not restarted here.
    // Otherwise the position is queued through setPosition, setPlaying(true) applies it just
    // before start, and it is then cleared so a later resume does not reuse it.
    if (savedPosition > 0) {
      videoContent.setPosition(savedPosition);
      savedPosition = 0;
      videoContent.setPlaying(true);
    }
  }
}
