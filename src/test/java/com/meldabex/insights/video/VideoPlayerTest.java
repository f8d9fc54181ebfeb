/*
 * Launches each full-screen player from its intent extras and lets it play by advancing
 * Robolectric's main-looper clock. It then checks what the player shows and the start, play and
 * stop calls that TrackingHelper logs. The PreparedVideoView shadow replaces Robolectric's
 * VideoView shadow in every test, so the plain player plays only once the test calls prepare.
 * mediaCalls is package-visible and is also used by VideoPlayerGalleryTest.
 */
package com.meldabex.insights.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.stream.Collectors;

/** The two full-screen players, started by their intents: the Brightcove one by video id, the plain one by URL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPlayerTest.PreparedVideoView.class)
public class VideoPlayerTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    /** What TrackingHelper reported to the media library so far. */
    static String mediaCalls() {
        // Reads Robolectric's captured log under TrackingHelper's full class name. Messages are
        // joined with newlines so that multi-line reports can be found with contains.
        return ShadowLog.getLogsForTag("com.meldabex.insights.analytics.TrackingHelper").stream().map(l -> l.msg)
                .collect(Collectors.joining("\n"));
    }

    @Test
    public void videoPlayerPlaysTheCatalogVideoAndPausesWhenLeft() {
        VideoPlayerActivity screen = (VideoPlayerActivity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("extraVideoId", "6301234500003").putExtra("extraVideoTitle", "Winning subscription loyalty"));
        assertTrue(AppDriver.waitFor(() -> screen.findViewById(R.id.video_progressbar).getVisibility() == View.GONE, 20000));
        BrightcoveExoPlayerVideoView video = screen.findViewById(R.id.brightcove_video_view);
        // 198000 ms is 3 min 18 s, the catalog's length.
        assertEquals(198000, video.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(video.getCurrentPosition() >= 5000);

        AppDriver.closeAll();
        // Built after closing, from the position the player stopped at; the double form matches
        // the log, for example "5000.0".
        String paused = "Stop Movie\nmediaName : Winning subscription loyalty\nmediaOffset : " + (double) video.getCurrentPosition();
        assertTrue(AppDriver.waitFor(() -> mediaCalls().contains(paused), 5000));
        assertTrue(mediaCalls().contains("Start Movie\nmediaName : Winning subscription loyalty\nmediaLength : 198000.0"));
        assertTrue(mediaCalls().contains("Play Movie\nmediaName : Winning subscription loyalty\nmediaOffset : 0.0"));
    }

    @Test
    public void plainVideoPlaysPausesSeeksAndShowsTheTimes() {
        // The stub server's port is only known at run time.
        String url = "http://127.0.0.1:" + StubServer.settingsPort() + "/media/6301234500002.mp4";
        VideoActivity screen = (VideoActivity) AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("extraVideoUrl", url).putExtra("extraVideoTitle", "Supply chains after the shocks"));
        VideoContent video = screen.findViewById(R.id.content);
        // The cast holds because the config installs PreparedVideoView for VideoView, which
        // VideoContent must extend.
        PreparedVideoView media = Shadow.extract(video);
        // The activity handed the URL extra to the view unchanged.
        assertEquals(url, media.getVideoURIString());
        assertEquals("Supply chains after the shocks", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // Until this call, isPlaying is false even if the activity has already called start.
        media.prepare(254000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(video.isPlaying());
        // 254000 ms is 254 s, shown as 04:14.
        assertEquals("04:14", ((TextView) screen.findViewById(R.id.end_time)).getText().toString());
        assertTrue(AppDriver.waitFor(() -> mediaCalls().contains("Start Movie\nmediaName : Supply chains after the shocks\nmediaLength : 254000.0"), 5000));
        // Splitting with limit -1 keeps trailing pieces, so the number of pieces minus one is the
        // number of "Start Movie" reports, which must be exactly one.
        assertEquals("the start is reported once, with the length", 1, mediaCalls().split("Start Movie", -1).length - 1);

        // The play button toggles, so a click while playing pauses.
        screen.findViewById(R.id.play).performClick();
        assertFalse(video.isPlaying());
        SeekBar bar = screen.findViewById(R.id.seekbar);
        // Touches the middle of the track, between the left and right padding, so the seek lands
        // at half the length.
        AppDriver.drag(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f, bar.getHeight() / 2f, 0, 0);
        // Half of 254000 ms is 127000 ms, shown as 02:07.
        assertEquals(127000, video.getCurrentPosition());
        assertEquals("02:07", ((TextView) screen.findViewById(R.id.current_time)).getText().toString());
        // Seeking reports a play from the new offset.
        assertTrue(AppDriver.waitFor(() -> mediaCalls().contains("Play Movie\nmediaName : Supply chains after the shocks\nmediaOffset : 127000.0"), 5000));
    }

    /** VideoView as on a device: it plays once its media is prepared (Robolectric's plays at once, before the screen shows). */
    @Implements(VideoView.class)
    public static class PreparedVideoView extends ShadowVideoView {
        @RealObject
        private VideoView view;
        /**
         * Robolectric creates one shadow per view, so each view starts unprepared until prepare is
         * called on its own shadow.
         */
        private boolean prepared;

        @Implementation
        @Override
        protected boolean isPlaying() {
            // Gates Robolectric's play state, so start() alone does not count as playing.
            return prepared && super.isPlaying();
        }

        /** The media (this long) is ready: the view tells its listener and starts if asked to play before. */
        void prepare(int durationMs) {
            prepared = true;
            setDuration(durationMs);
            // The listener gets null instead of a MediaPlayer. prepare must run after the activity
            // has set its listener, or this call throws.
            getOnPreparedListener().onPrepared(null);
            // START means start() was requested before the media was ready; starting again now
            // makes the view play as it would on a device.
            if (getCurrentVideoState() == START) {
                view.start();
            }
        }
    }
}
