package com.meldabex.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.meldabex.insights.readinglist.ReadingListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/** The config update the drawer screens start when they come to the front (FeedUpdateService). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TaskStacks.class, SystemServices.class})
public class FeedUpdateServiceTest {

    @Rule
    public final ReturningUser session = new ReturningUser();
    // The preferences holding last_update and tokenUpdate. Mode 0 is MODE_PRIVATE.
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("feedConfig", 0);

    /** The results the service broadcast so far (0 updated, 1 fresh, 2 failed). */
    private static List<Integer> results() {
        // Every broadcast sent since the test began, in order. A result intent without the extra
        // reads as -1.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> FeedUpdateService.UPDATE_FEED_CONFIG_RESULT_ACTION.equals(i.getAction()))
                .map(i -> i.getIntExtra(FeedUpdateService.EXTRA_UPDATE_FEED_CONFIG_RESULT, -1)).collect(Collectors.toList());
    }

    private static void openReadingList(Activity from) {
        from.findViewById(R.id.reading_list_container).performClick();
        assertEquals(ReadingListActivity.class, AppDriver.follow(from, 20000).getClass());
    }

    @Test
    public void staleConfigAndDeviceTokenAreRefreshedWhenAScreenComesBack() {
        Activity home = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        // The first result comes from the launch itself. Waiting for SystemServices.isIdle as well
        // lets that run finish before the timestamps are changed.
        assertTrue(AppDriver.waitFor(() -> results().size() == 1 && SystemServices.isIdle(), 20000));
        // Setting last_update 180000 ms (3 minutes) back makes the config stale; tokenUpdate 0
        // makes the device token due.
        prefs.edit().putLong("last_update", System.currentTimeMillis() - 180000).putLong("tokenUpdate", 0).commit();
        openReadingList(home);
        assertTrue(AppDriver.waitFor(() -> results().size() == 2 && SystemServices.isIdle(), 20000));
        assertEquals(0, (int) results().get(1));
        // Both timestamps were rewritten within the last minute.
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_update", 0) < 60000);
        assertTrue(System.currentTimeMillis() - prefs.getLong("tokenUpdate", 0) < 60000);
    }

    @Test
    public void freshConfigIsNotFetchedAgainAndAFailedFetchIsReportedAsFailed() {
        Activity home = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        // Read before the first result arrives: the config fetched at start counts as fresh, so
        // the result is 1 and last_update stays as it was.
        long fetched = prefs.getLong("last_update", 0);
        assertTrue(AppDriver.waitFor(() -> results().size() == 1, 20000));
        assertEquals(1, (int) results().get(0));
        assertEquals(fetched, prefs.getLong("last_update", 0));

        prefs.edit().putLong("last_update", System.currentTimeMillis() - 180000).commit();
        // With the server gone, the stale config's fetch fails and reports 2.
        session.server.stop();
        openReadingList(home);
        assertTrue(AppDriver.waitFor(() -> results().size() == 2, 20000));
        assertEquals(2, (int) results().get(1));
    }

    @Test
    public void aRefusedDeviceTokenAfterTheConfigIsReportedAsFailed() {
        Activity home = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        assertTrue(AppDriver.waitFor(() -> results().size() == 1 && SystemServices.isIdle(), 20000));
        prefs.edit().putLong("last_update", System.currentTimeMillis() - 180000).commit();
        // The config fetch succeeds, but the token call is refused; the result is still 2.
        session.server.setTokenUnavailable(true);
        openReadingList(home);
        assertTrue(AppDriver.waitFor(() -> results().size() == 2 && SystemServices.isIdle(), 20000));
        assertEquals(2, (int) results().get(1));
    }
}
