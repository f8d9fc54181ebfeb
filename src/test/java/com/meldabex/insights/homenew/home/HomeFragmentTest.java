/*
 * Robolectric tests of the Home tab of HomeContainerActivity with BottomNavigationToggle on.
 * Before each test, the static rate-dialog state is reset. Every test starts the app through
 * homeTab, which returns only once the featured tile is in home_grid. row scrolls a position into
 * view and waits for it to be laid out before the test clicks it. The flows cover a banner that
 * opens a collection, a topic tag that opens a topic feed, a feed built with no or failing videos,
 * and the rate prompt showing only on a given session count.
 */
package com.meldabex.insights.homenew.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.home.adapter.HomeFeedAdapter.TileType;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;
import com.meldabex.insights.homenew.sectionfeed.BrowseNavItemActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The Home tab of the bottom-navigation home: its feed, the section feeds it opens, the rate-app prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class HomeFragmentTest {

    /**
     * Matched against visible text; if the dialog's text changes, the first assertion of the rate
     * test would pass without proving anything.
     */
    private static final String RATE_PROMPT = "Enjoying MeldaBex Insights?";

    @Rule
    public final ReturningUser session = new ReturningUser();

    @Before
    public void returningUserWithBottomNavigation() {
        // These flags are static, so they outlive a single test in the same JVM; both are cleared
        // before each test. The first is set through reflection.
        ReflectionHelpers.setStaticField(HomeFragment.class, "showRateDialog", false);
        HomeFragment.setRateDialogDismissed(false);
        // Set before any test starts the app, so the launcher takes the bottom-navigation path.
        session.server.setToggle("BottomNavigationToggle", true);
    }

    private static Activity homeTab() {
        Activity home = AppDriver.startApp(HomeContainerActivity.class);
        ListView feed = home.findViewById(R.id.home_grid);
        // tilePosition is negative until the featured tile is in the adapter, so a value of at
        // least 0 means the server's feed has been rendered.
        assertTrue(AppDriver.waitFor(() -> AppDriver.tilePosition(feed, TileType.FEATURED_TILE) >= 0, 20000));
        return home;
    }

    private static View row(ListView feed, int position) {
        // setSelection scrolls only on the next layout, so the child is polled rather than read at
        // once.
        feed.setSelection(position);
        // getChildAt takes an index among laid-out children; subtracting the first visible
        // position maps an adapter position to that index.
        assertTrue(AppDriver.waitFor(() -> feed.getChildAt(position - feed.getFirstVisiblePosition()) != null, 5000));
        return feed.getChildAt(position - feed.getFirstVisiblePosition());
    }

    @Test
    public void promoBannerOpensItsCollectionWhoseBackButtonCloses() {
        Activity home = homeTab();
        ListView feed = home.findViewById(R.id.home_grid);
        // Row 0 is the banner at the top of the feed; clicking it opens a collection of three
        // articles.
        row(feed, 0).performClick();
        Activity collection = AppDriver.follow(home, 20000);
        assertEquals(BrowseNavItemActivity.class, collection.getClass());
        ListView list = collection.findViewById(R.id.browse_grid);
        assertTrue(AppDriver.waitFor(() -> list.getCount() == 3, 20000));
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(collection).contains("Lean operations for the service economy"), 5000));

        collection.findViewById(R.id.back_btn).performClick();
        // isFinishing becomes true once finish has been called, which is all the back button is
        // checked for.
        assertTrue(collection.isFinishing());
    }

    @Test
    public void theHomeFeedIsBuiltWithNoVideosAndFromItsCacheWhenTheVideoListFails() {
        // The first start builds and caches a feed with an empty video list.
        session.server.setVideosEmpty(true);
        homeTab();
        AppDriver.newProcessOfReturningUser();
        // After the restart the video request fails, so the second homeTab passes only if the feed
        // is served from the earlier cache. homeTab's own wait is the assertion.
        session.server.setVideosUnavailable(true);
        homeTab();
    }

    @Test
    public void signedInTopicTagOpensTheTopicFeed() {
        homeTab();
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        AppDriver.newProcessOfReturningUser(); // signed in on an earlier run, the reader starts the app again
        Activity home = homeTab();
        ListView feed = home.findViewById(R.id.home_grid);
        // Clicks the content-type label inside the featured tile, not the tile itself, which is
        // what opens the topic feed.
        row(feed, AppDriver.tilePosition(feed, TileType.FEATURED_TILE)).findViewById(R.id.textContentType).performClick();
        Activity topic = AppDriver.follow(home, 20000);
        assertEquals(BrowseNavItemActivity.class, topic.getClass());
        assertEquals("Strategy", topic.getTitle().toString());
        ListView list = topic.findViewById(R.id.browse_grid);
        assertTrue(AppDriver.waitFor(() -> list.getCount() == 4, 20000));

        topic.findViewById(R.id.back_btn).performClick();
        assertTrue(topic.isFinishing());
    }

    @Test
    public void rateDialogShowsOnlyOnAnAppStartTheConfigLists() {
        session.server.setShowRateApp(true);
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the session count is stored before the app
        // reads it; a count of 4 must not bring up the prompt.
        app.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).edit().putInt("rateAppSession", 4).commit();
        Activity home = homeTab();
        // A one-second pause gives the dialog time to appear if it were going to.
        AppDriver.waitFor(() -> false, 1000);
        assertFalse(AppDriver.visibleText(home).contains(RATE_PROMPT));

        // A count of 5 is expected to be one the server's rate-app config lists.
        app.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).edit().putInt("rateAppSession", 5).commit();
        // Switching to another tab and back re-enters the Home tab, which checks the session count
        // again.
        home.findViewById(R.id.topics_icon_container).performClick();
        AppDriver.waitFor(() -> false, 300);
        home.findViewById(R.id.home_icon_container).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(home).contains(RATE_PROMPT), 5000));
    }
}
