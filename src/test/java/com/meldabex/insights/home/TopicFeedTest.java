/*
 * Robolectric tests reach the topic feed from outside, either through the home drawer or through a
 * deep-link intent. Each test waits for the feed's list to fill, then checks the titles, the
 * screen title and the intent a tap starts. The ReturningUser rule's stub server supplies every
 * feed. The list fills asynchronously, so all checks go through AppDriver.waitFor.
 */
package com.meldabex.insights.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.data.ArticleStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The topic feed (BrowseNavItemActivity + BrowseFragment) with BottomNavigationToggle off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class TopicFeedTest {
    /**
     * Section id passed as the sectionID extra; the feed opened with it is expected to be titled
     * Functions and to hold seven articles in two pages.
     */
    private static final String FUNCTIONS = "{7F3A9C12-1E4B-4D2A-8C55-0A1B2C3D4E02}";

    /**
     * JUnit builds a new rule instance for each test, so each test works against its own session,
     * reached through session.server.
     */
    @Rule
    public final ReturningUser session = new ReturningUser();

    /** The feed's article titles once it lists this many. */
    private static List<String> titles(Activity feed, int count) {
        // Count and items come from the ListView's adapter by position, not from drawn children,
        // so rows scrolled off screen still count.
        ListView list = feed.findViewById(R.id.browse_grid);
        // The wait is for an exact count, so callers pass the total expected at that moment: 5
        // after the first page and 7 after paging in the deep-link test. On a timeout, the message
        // carries the count actually reached.
        assertTrue("feed lists " + list.getCount(), AppDriver.waitFor(() -> list.getCount() == count, 20000));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each item is cast to ArticleStub and its title field is read; the order of the
            // returned list is the feed's order.
            titles.add(((ArticleStub) list.getItemAtPosition(i)).getString("title"));
        }
        return titles;
    }

    /** Opens the section as SmartLinkRedirectActivity.openSection does. */
    private static Activity deepLink(String sectionId) {
        // Builds the same intent the redirect activity would, then starts BrowseNavItemActivity
        // directly and skips the link handling.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseNavItemActivity.class);
        intent.putExtra("from_deep_link", true);
        intent.putExtra("sectionID", sectionId);
        return AppDriver.launch(intent);
    }

    @Test
    public void drawerTopicListsItsArticlesAndATapOpensOne() {
        Activity home = AppDriver.startApp(HomeActivity.class);
        assertTrue(AppDriver.tapDrawerItem(home, "Technology"));
        // The drawer tap starts the topic screen from home; follow waits up to 20 seconds for the
        // activity that home started.
        Activity topic = AppDriver.follow(home, 20000);
        assertEquals(BrowseNavItemActivity.class, topic.getClass());
        assertEquals("Technology", topic.getTitle().toString());
        assertEquals(Arrays.asList("How generative AI is reshaping retail banking", "Marketing in the age of personalization",
                "The next frontier of digital health", "Why grid modernization can't wait"), titles(topic, 4));
        // A count of 4 does not mean the rows are laid out, and the click below reads
        // getChildAt(2), so this also waits for the third title to be visible.
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(topic).contains("The next frontier of digital health"), 5000));

        ListView list = topic.findViewById(R.id.browse_grid);
        // Clicks position 2, the third article; child index 2 equals position 2 only while the
        // list is still at its top.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        // A condition that is never true turns waitFor into a 300 ms pause, so the click's
        // startActivity is recorded before it is read.
        AppDriver.waitFor(() -> false, 300);
        // The shadow application records started intents instead of launching them;
        // getNextStartedActivity takes the next recorded one.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), opened.getComponent().getClassName());
        // Built from the stub server's base URL, so the expectation follows whichever address the
        // session's server reports.
        assertEquals(session.server.baseUrl() + "/insights/the-next-frontier-of-digital-health", opened.getStringExtra("url"));
    }

    @Test
    public void deepLinkInANewProcessLoadsTheDrawerListAndPagesThroughTheSection() {
        AppDriver.startApp(HomeActivity.class);
        // After the simulated restart, the deep link is the new process's first screen, so the
        // feed has to load the section's data itself.
        AppDriver.newProcessOfReturningUser();
        Activity section = deepLink(FUNCTIONS);
        // the Functions topics have 7 articles: the first request brings 5, scrolling to the end brings the rest
        assertEquals(5, titles(section, 5).size());
        assertEquals("Functions", section.getTitle().toString());
        ListView list = section.findViewById(R.id.browse_grid);
        // Selecting position 4, the last row of the first page, scrolls to the end; titles then
        // waits for the remaining 2 articles to arrive.
        list.setSelection(4);
        assertEquals(Arrays.asList("The CFO's guide to resilient capital allocation", "Building hospital operations that scale",
                "Marketing in the age of personalization", "Supply chains after the shocks",
                "Growth strategies for uncertain markets", "Lean operations for the service economy",
                "Customer loyalty in a subscription world"), titles(section, 7));
    }

    @Test
    public void deepLinkToAnIdTheDrawerListLacksShowsItAsASpecialCollection() {
        AppDriver.startApp(HomeActivity.class);
        // This id is not among the drawer's sections; the feed still lists the three articles the
        // server holds for it.
        Activity section = deepLink("{3C1F0E52-8A9B-4C7D-9E6F-102030405002}");
        assertEquals(Arrays.asList("Decarbonizing heavy industry: a practical roadmap", "Why grid modernization can't wait",
                "Sustainable finance moves into the mainstream"), titles(section, 3));
    }
}
