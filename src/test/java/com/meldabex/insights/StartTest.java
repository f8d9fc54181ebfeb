/*
 * Boots the app two ways under Robolectric. With the first-run flag cleared and a StubServer up,
 * launching HomeActivity must fill the home_grid list and show one of AppDriver's article titles.
 * With no server started, BootStrapActivity must stay on screen and show the start-error text.
 */
package com.meldabex.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.meldabex.insights.home.HomeActivity;
import com.meldabex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeWithTheServersArticles() {
        // Marks the run as not the first so start-up skips onboarding; commit writes
        // synchronously, so the flag is in place before the app is started on the next lines.
        RuntimeEnvironment.getApplication().getSharedPreferences("userFile", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        StubServer server = StubServer.start(StubServer.settingsPort());
        try {
            Activity screen = AppDriver.startApp(HomeActivity.class);
            ListView feed = screen.findViewById(R.id.home_grid);
            assertTrue(AppDriver.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0, 20000));
            assertTrue(AppDriver.waitFor(() -> AppDriver.showsAny(screen, AppDriver.articleTitles()), 10000));
        } finally {
            // Stopped in finally so the server also stops when a wait times out and an assertion
            // fails.
            server.stop();
        }
    }

    @Test
    public void unreachableServerShowsTheErrorMessage() {
        // This test starts no StubServer, so the backend cannot be reached and follow must end on
        // BootStrapActivity rather than on a later screen.
        Activity screen = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 20000);
        assertEquals(BootStrapActivity.class, screen.getClass());
        String message = screen.getString(R.string.dialog_start_error_title);
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(screen).contains(message), 10000));
    }
}
