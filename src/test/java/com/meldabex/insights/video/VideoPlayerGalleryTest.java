/*
 * Starts the app at BootStrapActivity with BottomNavigationToggle set on the stub server, opens
 * the Multimedia tab and the first video in its list, and checks the gallery player. The tests
 * cover playback against Robolectric's main-looper clock, the tracking calls the player logs,
 * full-screen switching driven by a fake accelerometer, and the error shown for a video the
 * catalog lacks. openFirstVideo does the navigation and returns once the player's progress bar is
 * gone. Tracking is read back from Robolectric's captured log, through mediaSequence here and
 * VideoPlayerTest.mediaCalls. The TaskStacks shadow is installed for every test.
 */
package com.meldabex.insights.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.gson.Gson;
import com.meldabex.insights.AppDriver;
import com.meldabex.insights.BootStrapActivity;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.video.modal.VideoDetail;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.stream.Collectors;

/** The gallery player, reached from the Multimedia tab's video list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class VideoPlayerGalleryTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    @Before
    public void returningUserWithBottomNavigation() {
        // The toggle is set before each test, so it is in place before openFirstVideo launches the
        // app.
        session.server.setToggle("BottomNavigationToggle", true);
    }

    /** The reader opens the first video of the Multimedia tab; returns the player once the catalog gave the video. */
    private static VideoPlayerGalleryActivity openFirstVideo() {
        Activity home = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        home.findViewById(R.id.multimedia_icon_container).performClick();
        // The list and its rows appear asynchronously after the tab click. The wait checks that
        // the list exists before asking for its first view holder, so neither call sees null when
        // the row is clicked next.
        assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.video_list) != null
                && ((RecyclerView) home.findViewById(R.id.video_list)).findViewHolderForAdapterPosition(0) != null, 20000));
        ((RecyclerView) home.findViewById(R.id.video_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoPlayerGalleryActivity player = (VideoPlayerGalleryActivity) AppDriver.follow(home, 20000);
        // The progress bar being gone is taken as the sign that the catalog has answered.
        assertTrue(AppDriver.waitFor(() -> player.findViewById(R.id.video_progressbar).getVisibility() == View.GONE, 20000));
        return player;
    }

    /** The sequence of media calls TrackingHelper made so far, one a line ("in trackPlayMovie at1000.0", ...). */
    private static String mediaSequence() {
        // Each captured message under that tag becomes one line, so whole sequences can be
        // compared with assertEquals.
        return ShadowLog.getLogsForTag("TempTrackingHelperTag").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void videoFromTheMultimediaTabPlaysAndReadArticleOpensTheArticle() {
        VideoPlayerGalleryActivity player = openFirstVideo();
        BrightcoveExoPlayerVideoView video = player.findViewById(R.id.brightcove_video_view);
        // 312000 ms is 5 min 12 s, the length the catalog gives.
        assertEquals("the catalog's video", 312000, video.getDuration());
        // Advancing the main looper's clock by 10 s plays the video, so its position reaches at
        // least 10000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(video.getCurrentPosition() >= 10000);

        player.findViewById(R.id.read_article_tv).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").endsWith("/insights/how-generative-ai-is-reshaping-retail-banking"));
        // The expected offset is the position when the player was left, cast to double so it reads
        // as, say, "10000.0", the way the log prints it.
        String paused = "Stop Movie\nmediaName : How generative AI is reshaping retail banking\nmediaOffset : " + (double) video.getCurrentPosition();
        assertTrue(AppDriver.waitFor(() -> VideoPlayerTest.mediaCalls().contains(paused), 5000));
        assertTrue(VideoPlayerTest.mediaCalls().contains("Start Movie\nmediaName : How generative AI is reshaping retail banking\nmediaLength : 312000.0"));
        // Playback began at offset 0.0, after the start was reported with the catalog length.
        assertTrue(VideoPlayerTest.mediaCalls().contains("Play Movie\nmediaName : How generative AI is reshaping retail banking\nmediaOffset : 0.0"));
    }

    @Test
    public void milestones25And50And75FireOnceEachThenTheEnd() {
        openFirstVideo();
        // 320 s is more than the 312 s length, so playback reaches the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(320));
        assertTrue(AppDriver.waitFor(() -> mediaSequence().contains("in trackEndMovie"), 5000));
        // Milestones fall at a quarter, a half and three quarters of 312000 ms: 78000, 156000 and
        // 234000. Each is logged as a stop and a play at the same offset, and the exact comparison
        // proves each fires once, in order, before the end.
        assertEquals("in trackPlayMovie at0.0\n"
                + "in trackStopMovie at78000.0\nin trackPlayMovie at78000.0\n"
                + "in trackStopMovie at156000.0\nin trackPlayMovie at156000.0\n"
                + "in trackStopMovie at234000.0\nin trackPlayMovie at234000.0\n"
                + "in trackEndMovie at 312000.0", mediaSequence());
    }

    @Test
    public void turningTheDeviceSwitchesToFullScreenAndBackUntilThePlayerCloses() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The player can only react to rotation if an accelerometer exists and auto-rotate is on,
        // so both are set up before the player opens.
        shadowOf(sensors).addSensor(accelerometer);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        VideoPlayerGalleryActivity player = openFirstVideo();
        player.onWindowFocusChanged(true);

        // Gravity of 9.8 along x means the device lies on its side, so the player asks for
        // landscape.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        // Under Robolectric the request changes no configuration, so the test delivers the
        // matching one itself; in landscape the headline and the read-article link are hidden.
        player.onConfigurationChanged(orientation(Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(View.GONE, player.findViewById(R.id.video_headline_tv).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.read_article_tv).getVisibility());

        // Gravity along y means the device is upright, so the player asks for portrait again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        player.onConfigurationChanged(orientation(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_headline_tv).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.read_article_tv).getVisibility());

        AppDriver.closeAll();
        // Closing the player must unregister its sensor listener.
        assertTrue("the closed player stops listening to the sensor", shadowOf(sensors).getListeners().isEmpty());
    }

    private static Configuration orientation(int orientation) {
        // Copied from the current configuration so that only the orientation differs.
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.orientation = orientation;
        return config;
    }

    @Test
    public void aVideoTheCatalogDoesNotHaveShowsTheErrorAndLeavingDoesNotCrash() {
        // The JSON keys must match VideoDetail's fields; the id is one the stub catalog is
        // expected not to hold.
        VideoDetail missing = new Gson().fromJson("{\"brightcoveVideoId\":\"6309999999999\",\"headline\":\"Gone\",\"articleUrl\":\"\"}", VideoDetail.class);
        // The player is launched directly with the detail as an extra, skipping the home screen.
        Activity gallery = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerGalleryActivity.class).putExtra("videoDetail", missing));
        String error = gallery.getString(R.string.dialog_video_error_title);
        // The error title appears as visible text once the catalog lookup fails.
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(gallery).contains(error), 20000));
        AppDriver.closeAll(); // leaving pauses the player: no progress to report for a video without a length
    }
}
