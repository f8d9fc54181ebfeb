/*
 * One Robolectric test starts HomeContainerActivity with BottomNavigationToggle on. It checks that
 * the Home tab is selected and the Saved tab is not, that the feed fills from the stub server, and
 * that one of the server's article titles is on screen.
 */
package com.meldabex.insights.homenew.homecontainer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With BottomNavigationToggle on, the launcher opens the home with bottom tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class HomeContainerTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    @Before
    public void returningUserWithBottomNavigation() {
        // Runs before the app starts, so the launcher takes the bottom-tab home.
        session.server.setToggle("BottomNavigationToggle", true);
    }

    @Test
    public void launcherReachesTheHomeTabWithTheServersFeed() {
        Activity home = AppDriver.startApp(HomeContainerActivity.class);
        assertTrue(home.findViewById(R.id.home_iv).isSelected());
        assertFalse(home.findViewById(R.id.saved_iv).isSelected());
        ListView feed = home.findViewById(R.id.home_grid);
        // The adapter is null until the feed is set up, so it is checked before its count is read.
        assertTrue(AppDriver.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0, 20000));
        // showsAny passes when any one of the server's article titles is visible, so the order of
        // the feed does not matter here.
        assertTrue(AppDriver.waitFor(() -> AppDriver.showsAny(home, AppDriver.articleTitles()), 10000));
        // The visible text of the screen must start with the app-name string.
        assertTrue(AppDriver.visibleText(home).startsWith(home.getString(R.string.meldabex_insights)));
    }
}
