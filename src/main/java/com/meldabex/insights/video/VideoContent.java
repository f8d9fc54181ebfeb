/*
 * Extends the platform VideoView with its own controls: a play/pause button, a seek bar on a
 * 0–1000 scale, elapsed and total time labels, an optional title and a buffering spinner. setUp
 * binds these views and must come before any playback call. setPlaying, start and the media player
 * listeners then switch state, send start/play/stop/end tracking events with the current offset,
 * and report errors or a missing network to the host through VideoContentCallbacks. While playing,
 * handler loops refresh the progress every second and check for stalls every two. Controls hide
 * after three seconds unless paused, seeking or a menu is open.
 */
package com.meldabex.insights.video;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.meldabex.insights.R;
import com.meldabex.insights.analytics.MediaWrapper;
import com.meldabex.insights.analytics.MediaWrapperWithOffset;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.util.Log;
import com.meldabex.insights.util.NetworkUtils;

import java.util.Formatter;
import java.util.Locale;

public class VideoContent extends VideoView implements View.OnSystemUiVisibilityChangeListener,
    View.OnClickListener, ActionBar.OnMenuVisibilityListener
    , MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

  private View controlsContainer;
  private StringBuilder formatBuilder;
  private Formatter formatter;
  private ImageButton playButton;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView endTimeView;
  private TextView titleView;
  private boolean hasTitle;
  private Activity activity;
  private VideoContentCallbacks callbacks;
  private int lastPosition;
  ProgressBar progressBar;
  /**
   * Last system UI flags seen; onSystemUiVisibilityChange compares against it to find which bits
   * changed.
   */
  int lastUiVisibility;
  boolean menuVisible;
  boolean paused;
  boolean seeking;
  boolean attached;

  int savedPosition;
  /**
   * Position in milliseconds to seek to on the next setPlaying(true). A value of 0 means no seek
   * is pending, so a request to seek to 0 has no effect.
   */
  private int pendingSeek;

  /**
   * Posted by scheduleControlsHide. If it fires during a seek-bar drag, it leaves the controls
   * visible.
   */
  Runnable hideControlsRunnable = new Runnable() {
    @Override public void run() {
      if (!seeking) {
        setControlsVisible(false);
      }
    }
  };

  private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
    @Override public void onStartTrackingTouch(SeekBar seekBar) {
      seeking = true;
      // For tracking, a drag counts as stopping playback. The pending auto-hide is cancelled so
      // the controls stay up during the drag.
      new TrackingHelper.stopMovie().execute(new MediaWrapperWithOffset(videoName, getCurrentPosition()));
      Handler handler = getHandler();
      if (handler != null) {
        handler.removeCallbacks(hideControlsRunnable);
      }
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user drags seek. Programmatic setProgress calls from updateProgress return here, so
      // they do not seek the player onto its own position.
      if (!fromUser) {
        return;
      }
      long duration = getDuration();
      // Progress is in thousandths of the duration: with a duration of 120000 ms, progress 250
      // gives 30000 ms. The product is computed as a long so long durations cannot overflow an
      // int.
      long newPosition = (duration * progress) / 1000L;
      seekTo((int) newPosition);
      if (currentTimeView != null) {
        currentTimeView.setText(formatTime((int) newPosition));
      }
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
      seeking = false;
      // Refreshes first so the labels show the final position, then resumes play tracking and
      // restarts the hide timer.
      updateProgress();
      new TrackingHelper.playMovie().execute(new MediaWrapperWithOffset(videoName, getCurrentPosition()));
      scheduleControlsHide();
    }
  };

  String videoName = "";

  private String formatTime(int msec) {
    // Example: 3725000 ms is 3725 s, which gives hour 1, min 2, sec 5 and "1:02:05". 65000 ms has
    // no hours and gives "01:05".
    int seconds = msec / 1000;
    int sec = seconds % 60;
    int min = seconds / 60 % 60;
    int hour = seconds / 3600;
    // The Formatter appends to formatBuilder, so the builder is cleared first; otherwise each
    // result would also contain every earlier time.
    formatBuilder.setLength(0);
    return hour > 0 ? formatter.format("%d:%02d:%02d", hour, min, sec).toString()
        : formatter.format("%02d:%02d", min, sec).toString();
  }

  private void scheduleControlsHide() {
    // With no handler the view is not attached to a window, so nothing can be posted.
    Handler handler = getHandler();
    if (handler == null) {
      return;
    }
    // Any earlier hide is cancelled first, so the three-second delay always counts from the latest
    // call. While paused, seeking or with a menu open, no hide is posted and the controls stay up.
    handler.removeCallbacks(hideControlsRunnable);
    if (!menuVisible && !paused && !seeking) {
      handler.postDelayed(hideControlsRunnable, 3000L);
    }
  }

  private int updateProgress() {
    // Returns 0 during a drag without touching the bar, so the user's thumb position is not
    // overwritten.
    if (seeking) {
      return 0;
    }

    int pos = getCurrentPosition();
    int duration = getDuration();
    if (duration > 0) {
      // Reverses the seek-bar mapping: 30000 ms of 120000 ms gives 250. The step is skipped until
      // the duration is positive, which avoids dividing by it.
      long newPosition = ((long) pos) * 1000L / duration;
      seekBar.setProgress((int) newPosition);
    }
    int percent = getBufferPercentage();
    // The buffer percentage (0–100) times 10 fits the bar's 0–1000 scale.
    seekBar.setSecondaryProgress(percent * 10);
    if (endTimeView != null) {
      endTimeView.setText(formatTime(duration));
    }
    if (currentTimeView != null) {
      currentTimeView.setText(formatTime(pos));
    }
    return pos;
  }

  private void setControlsVisible(boolean visible) {
    int visibility = visible ? View.VISIBLE : View.INVISIBLE;
    // The layout flags are set in both states, so content keeps its full-screen layout and does
    // not jump when the bars come and go. Hiding adds the flags that dim the bars and remove the
    // status and navigation bars.
    int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    int flags = visible ? layoutFlags : layoutFlags
        | View.SYSTEM_UI_FLAG_LOW_PROFILE
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN;
    if (visible) {
      scheduleControlsHide();
    }

    setSystemUiVisibility(flags);

    // When the title is empty, the title view stays GONE and is never made visible here.
    if (hasTitle) {
      titleView.setVisibility(visibility);
    }
    controlsContainer.setVisibility(visibility);
  }

  private void startProgressUpdates() {
    // Reposts itself once per second. The loop ends the first time the video is found not playing,
    // and each start() can begin a new loop.
    if (this.isPlaying()) {
      updateProgress();
      getHandler().postDelayed(new Runnable() {
        @Override public void run() {
          startProgressUpdates();
        }
      }, 1000L);
    }
  }

  @SuppressLint("NewApi")
  public void setUp(Activity activity, TextView titleView, String title, View controlsContainer
      , ProgressBar progressBar) {
    this.activity = activity;
    // The activity becomes the callback target only if it implements VideoContentCallbacks.
    // Without callbacks, errors are only logged and a missing network is not reported.
    if (activity instanceof VideoContentCallbacks) {
      callbacks = (VideoContentCallbacks) activity;
    }

    this.titleView = titleView;
    this.videoName = title;
    hasTitle = !TextUtils.isEmpty(title);

    if (hasTitle) {
      titleView.setText(title);
    } else {
      titleView.setVisibility(GONE);
    }

    // Initialize the controlsContainer view
    this.controlsContainer = controlsContainer;

    this.progressBar = progressBar;
    playButton = (ImageButton) controlsContainer.findViewById(R.id.play);
    currentTimeView = (TextView) controlsContainer.findViewById(R.id.current_time);
    endTimeView = (TextView) controlsContainer.findViewById(R.id.end_time);
    seekBar = (SeekBar) controlsContainer.findViewById(R.id.seekbar);
    seekBar.setOnSeekBarChangeListener(seekListener);
    // The 0–1000 range is the per-mille scale that the seek listener and updateProgress rely on.
    seekBar.setMax(1000);
    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());
    setOnPreparedListener(this);
    setOnCompletionListener(this);
    setOnErrorListener(this);
    playButton.setOnClickListener(this);
    // Starts playback at once, which also shows the controls and starts their hide timer.
    this.setPlaying(true);
  }

  void setPlaying(boolean playing) {
    // A position of 0 with a known duration is treated as the start of the video, so a start
    // tracking event is sent before the play or stop event.
    savedPosition = getCurrentPosition();
    if (savedPosition == 0 && getDuration() > 0) {
      new TrackingHelper.startMovie().execute(new MediaWrapper(videoName, getDuration(), "VideoView"));
    }
    if (playing) {
      paused = false;
      playButton.setImageDrawable(
          getResources().getDrawable(android.R.drawable.ic_media_pause));
      new TrackingHelper.playMovie().execute(new MediaWrapperWithOffset(videoName, getCurrentPosition()));
      // The queued seek is applied before start, so playback resumes from that point.
      if (pendingSeek != 0) {
        seekTo(pendingSeek);
        pendingSeek = 0;
      }
      start();
      setKeepScreenOn(true);
    } else {
      paused = true;
      playButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play));
      new TrackingHelper.stopMovie().execute(new MediaWrapperWithOffset(videoName, getCurrentPosition()));
      pause();
      setKeepScreenOn(false);
    }
    // Controls are shown in both states. While paused, scheduleControlsHide posts no hide, so the
    // controls stay on screen.
    setControlsVisible(true);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (activity != null) {
      attached = true;
    }
  }

  @Override public void onClick(View v) {
    if (v == playButton) {
      // When paused is true the button resumes playback; when false it pauses.
      setPlaying(paused);
    } else {
      // Any other click, such as a tap on the video itself (registered in the constructor),
      // toggles the controls.
      setControlsVisible(controlsContainer.getVisibility() == View.INVISIBLE);
    }
  }

  @Override public void onCompletion(MediaPlayer mp) {
    new TrackingHelper.endMovie().execute(new MediaWrapperWithOffset(videoName, getDuration()));
    // Stops the stall check so the spinner cannot come back after the end. The one-second progress
    // loop stops by itself once the video is not playing.
    getHandler().removeCallbacks(progressRunnable);
    progressBar.setVisibility(View.GONE);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override public boolean onError(MediaPlayer mp, int what, int extra) {
    Log.error("VideoContent", "MediaPlayer onError: " + what + " " + extra);
    if (callbacks != null) {
      callbacks.onVideoError(mp, what, extra);
      progressBar.setVisibility(View.GONE);
      getHandler().removeCallbacks(progressRunnable);
    }
    // Returning true marks the error as handled, so the media player does not go on to call
    // onCompletion and VideoView shows no default error dialog.
    return true;
  }

  @Override public void onMenuVisibilityChanged(boolean isVisible) {
    menuVisible = isVisible;
    setControlsVisible(true);
  }

  @Override public void onPrepared(MediaPlayer mp) {
    new TrackingHelper.startMovie().execute(new MediaWrapper(videoName, getDuration(), "VideoView"));
    progressBar.setVisibility(View.GONE);
  }

  @Override public void onSystemUiVisibilityChange(int visibility) {
    // XOR keeps only the flags that changed. Example: going from HIDE_NAVIGATION|FULLSCREEN to 0,
    // the hide-navigation bit changed and is now clear. That means the system bars came back, so
    // the controls are shown with them.
    int diff = lastUiVisibility ^ visibility;
    lastUiVisibility = visibility;
    if ((diff & SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
        && (visibility & SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
      setControlsVisible(true);
    }
  }

  @Override protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
  }

  public interface VideoContentCallbacks {
    void showError();

    void onVideoError(MediaPlayer mediaPlayer, int what, int extra);
  }
  /**
   * Registers for the view's own taps and system UI changes, so tapping the video toggles the
   * controls.
   */
  public VideoContent(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnSystemUiVisibilityChangeListener(this);
    setOnClickListener(this);
  }

  // Shows the progress bar while the playback position has not advanced since the last check
  Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      if (progressBar != null) {
        // lastPosition starts at 0, so a video still at 0 ms on the first check shows the spinner.
        progressBar.setVisibility(getCurrentPosition() == lastPosition ? View.VISIBLE : View.GONE);
        lastPosition = getCurrentPosition();
      }

      // Reposts every two seconds only while playing. Once paused, ended or failed, the check
      // stops until start() posts it again.
      if (isPlaying()) {
        getHandler().postDelayed(progressRunnable, 2000);
      }
    }
  };

  @Override
  public void start() {
    // Shows the controls before the network check, so they appear even when playback cannot start.
    setControlsVisible(true);
    // activity is set only by setUp, so start must not run before setUp.
    if (NetworkUtils.isNetworkAvailable(activity)) {
      super.start();
      this.startProgressUpdates();

      // The progress loop and the stall check only begin if isPlaying() reports true right after
      // super.start(); otherwise this call schedules neither.
      if(isPlaying()) {
        getHandler().postDelayed(progressRunnable, 2000);
      }
    } else if (callbacks != null) {
      // Without a network the player is not started; the spinner and stall check are cleared and
      // the host shows its error. With no callbacks nothing happens at all.
      progressBar.setVisibility(View.GONE);
      if(getHandler() != null){
        getHandler().removeCallbacks(progressRunnable);
      }
      callbacks.showError();
    }
  }

  public void setPosition(int position) {
    // Only stored here; the next setPlaying(true) applies it and clears it.
    this.pendingSeek = position;
  }
}
