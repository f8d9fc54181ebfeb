// Stand-in for the Brightcove player SDK (com.brightcove.player), which no registry serves here:
// the player view. It decodes nothing: it keeps the added video and a playback clock, and emits the
// player events ("play", "pause", "progress" every second while playing, "completed" at the end).
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

public class BrightcoveExoPlayerVideoView extends FrameLayout {

    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final EventEmitter mEventEmitter = new EventEmitter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Video mVideo;
    private boolean mPlaying;
    private long mPlayStartedAt;
    private int mPositionAtStart;

    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            int position = getCurrentPosition();
            Map<String, Object> properties = new HashMap<>();
            properties.put("playheadPosition", position);
            properties.put("duration", getDuration());
            mEventEmitter.emit("progress", properties);
            if (getDuration() > 0 && position >= getDuration()) {
                mPositionAtStart = getDuration();
                mPlaying = false;
                mEventEmitter.emit("completed");
            } else {
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public BrightcoveExoPlayerVideoView(Context context) {
        super(context);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return mEventEmitter;
    }

    /** Sets the video to play (this stand-in holds one video) and rewinds. */
    public void add(Video video) {
        mHandler.removeCallbacks(mProgressTick);
        mVideo = video;
        mPlaying = false;
        mPositionAtStart = 0;
    }

    public void start() {
        if (mVideo != null && !mPlaying) {
            if (getDuration() > 0 && mPositionAtStart >= getDuration()) {
                mPositionAtStart = 0;
            }
            mPlaying = true;
            mPlayStartedAt = SystemClock.elapsedRealtime();
            mHandler.postDelayed(mProgressTick, PROGRESS_INTERVAL_MS);
        }
        mEventEmitter.emit("play");
    }

    public void pause() {
        if (mPlaying) {
            mPositionAtStart = getCurrentPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mProgressTick);
        }
        mEventEmitter.emit("pause");
    }

    /** Playhead position in milliseconds. */
    public int getCurrentPosition() {
        if (!mPlaying) {
            return mPositionAtStart;
        }
        long position = mPositionAtStart + SystemClock.elapsedRealtime() - mPlayStartedAt;
        return (int) (getDuration() > 0 ? Math.min(position, getDuration()) : position);
    }

    /** Duration of the added video in milliseconds (0 before a video is added). */
    public int getDuration() {
        return mVideo == null ? 0 : mVideo.getDuration();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mPlaying) {
            mPositionAtStart = getCurrentPosition();
            mPlaying = false;
        }
        mHandler.removeCallbacks(mProgressTick);
        super.onDetachedFromWindow();
    }
}
