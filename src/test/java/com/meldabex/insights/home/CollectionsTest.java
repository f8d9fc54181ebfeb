/*
 * Opens the Special Collections, Editor's Choice and Most Popular screens from the home drawer or
 * straight from intents. It checks the titles their browse_grid lists show and the intents a row
 * tap starts. fromDrawer, titles and tap are the common path: open a screen, wait until its list
 * has an exact count, then tap a row and read back the intent Robolectric recorded instead of
 * launching it. Expected titles and urls come from the ReturningUser session's server. The last
 * test watches the app's content provider for announcements and checks when the special
 * collections change is announced compared with when the list is filled.
 */
package com.meldabex.insights.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.BootStrapActivity;
import com.meldabex.insights.MeldaBexContentProvider;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.data.ArticleStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Collections (special collections, Editor's Choice) and Most Popular, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class CollectionsTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    /**
     * Starts at home, taps the named drawer entry and returns the next activity, failing if it is
     * not the expected class.
     */
    private static Activity fromDrawer(String entry, Class<? extends Activity> screen) {
        Activity home = AppDriver.startApp(HomeActivity.class);
        assertTrue(AppDriver.tapDrawerItem(home, entry));
        Activity opened = AppDriver.follow(home, 20000);
        assertEquals(screen, opened.getClass());
        return opened;
    }

    /** The list's titles once it lists this many. */
    private static List<String> titles(Activity screen, int count) {
        ListView list = screen.findViewById(R.id.browse_grid);
        // Waits for an exact count, not a minimum. The message is built before the wait runs, so
        // on failure it shows the count when waiting began.
        assertTrue("list has " + list.getCount(), AppDriver.waitFor(() -> list.getCount() == count, 20000));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each list item is an ArticleStub, and its title is read from the title field.
            titles.add(((ArticleStub) list.getItemAtPosition(i)).getString("title"));
        }
        return titles;
    }

    /** Scrolls to the row and taps it; returns the activity it started, not yet launched. */
    private static Intent tap(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.browse_grid);
        // Selecting scrolls the row into the laid-out children. Its child index is position minus
        // the first visible position: row 4 with row 2 first visible is child 2.
        list.setSelection(position);
        AppDriver.waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null, 5000);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // performItemClick runs the list's item click listener with the row view, position and
        // adapter id, as a tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // A condition that never holds makes this a fixed pause before the recorded intent is
        // read.
        AppDriver.waitFor(() -> false, 300);
        // Returns the next intent the application recorded as started. It is not launched, so
        // callers either inspect it or pass it to AppDriver.launch.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void specialCollectionsListTheCollectionsAndOneOpensItsArticles() {
        Activity collections = fromDrawer("Special Collections", CollectionsActivity.class);
        assertEquals("Special Collections", collections.getTitle().toString());
        // Special Collections lists exactly two collections, in this order.
        assertEquals(Arrays.asList("The future of work", "Climate and the economy"), titles(collections, 2));

        Intent open = tap(collections, 1);
        // Row 1 opens BrowseNavItemActivity, with the feed chosen through the collectionURL key.
        assertEquals(BrowseNavItemActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("collectionURL", open.getStringExtra("extraFeedKey"));
        // Launching the recorded intent shows the collection's own title and its three articles.
        Activity collection = AppDriver.launch(open);
        assertEquals("Climate and the economy", collection.getTitle().toString());
        assertEquals(Arrays.asList("Decarbonizing heavy industry: a practical roadmap", "Why grid modernization can't wait",
                "Sustainable finance moves into the mainstream"), titles(collection, 3));
    }

    @Test
    public void editorsChoiceListsThePicksAndATapOpensTheArticle() {
        Activity picks = fromDrawer("Editor's Choice", CollectionsActivity.class);
        assertEquals(Arrays.asList("The CFO's guide to resilient capital allocation", "Decarbonizing heavy industry: a practical roadmap",
                "The next frontier of digital health", "Sustainable finance moves into the mainstream",
                "Customer loyalty in a subscription world"), titles(picks, 5));
        // Row 4, the last of the five picks, opens the article in WebBrowser at its slug path on
        // the session server.
        Intent open = tap(picks, 4);
        assertEquals(WebBrowser.class.getName(), open.getComponent().getClassName());
        assertEquals(session.server.baseUrl() + "/insights/customer-loyalty-in-a-subscription-world", open.getStringExtra("url"));
    }

    @Test
    public void specialCollectionsFromTheDrawerOfOpenPicksReplaceThemAndKeepTheSpecialFlag() {
        Activity picks = fromDrawer("Editor's Choice", CollectionsActivity.class);
        // Waiting for the five picks first means the later count of 2 shows a replaced list, not
        // one that was never filled.
        titles(picks, 5);
        assertTrue(AppDriver.tapDrawerItem(picks, "Special Collections"));
        AppDriver.waitFor(() -> false, 300);
        // The drawer tap only recorded an intent.
        Intent special = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Passing that intent to onNewIntent of the open picks screen mimics a singleTop activity
        // that receives the launch instead of a new instance.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(picks, special); // as to a singleTop screen on top
        AppDriver.waitFor(() -> false, 300);
        // The same activity now lists the two special collections.
        assertEquals(Arrays.asList("The future of work", "Climate and the economy"), titles(picks, 2));
        // Rows of the replaced list still carry the special collection flag in the intent they
        // start.
        assertTrue(tap(picks, 1).getBooleanExtra("extraIsSpecialCollection", false));
    }

    @Test
    public void mostPopularListsByViewsAndOpensArticlesAndBlogPosts() {
        Activity popular = fromDrawer("Most Popular", MostPopularActivity.class);
        assertEquals("Most Popular", popular.getTitle().toString());
        // Most Popular has twelve rows; the first two are fixed by view count.
        List<String> titles = titles(popular, 12);
        assertEquals(Arrays.asList("How generative AI is reshaping retail banking", "Decarbonizing heavy industry: a practical roadmap"),
                titles.subList(0, 2));

        Intent article = tap(popular, 0);
        assertEquals(WebBrowser.class.getName(), article.getComponent().getClassName());
        assertEquals(session.server.baseUrl() + "/insights/how-generative-ai-is-reshaping-retail-banking", article.getStringExtra("url"));
        // The blog post is found by its title, not a fixed position, and still opens through an
        // /insights/ url.
        Intent blog = tap(popular, titles.indexOf("Marketing in the age of personalization"));
        assertEquals(session.server.baseUrl() + "/insights/marketing-in-the-age-of-personalization", blog.getStringExtra("url"));
    }

    @Test
    public void sectionIdDeepLinksResolveTitleAndFeedThroughTheDrawerList() {
        AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        // The screens below are then launched straight from intents, not from the drawer.
        AppDriver.newProcessOfReturningUser();
        Intent collection = new Intent(RuntimeEnvironment.getApplication(), CollectionsActivity.class);
        collection.putExtra("from_deep_link", true);
        // This sectionID together with the deep-link extras must resolve to the Special
        // Collections title and its two collections.
        collection.putExtra("sectionID", "{9E4F1A22-3B5C-4D6E-8F70-1A2B3C4D5F01}");
        collection.putExtra("isFromUp", true);
        collection.putExtra("extraIsSpecialCollection", true);
        Activity special = AppDriver.launch(collection);
        assertEquals(Arrays.asList("The future of work", "Climate and the economy"), titles(special, 2));
        assertEquals("Special Collections", special.getTitle().toString());

        Intent popular = new Intent(RuntimeEnvironment.getApplication(), MostPopularActivity.class);
        // A different sectionID alone, without other extras, must resolve to Most Popular.
        popular.putExtra("sectionID", "{9E4F1A22-3B5C-4D6E-8F70-1A2B3C4D5F04}");
        Activity mostPopular = AppDriver.launch(popular);
        assertEquals(12, titles(mostPopular, 12).size());
        assertEquals("Most Popular", mostPopular.getTitle().toString());
    }

    @Test
    public void aDownloadedListIsAnnouncedAsChangedOnceItIsShown() {
        assertTrue(AppDriver.tapDrawerItem(AppDriver.startApp(HomeActivity.class), "Special Collections"));
        // The drawer tap only recorded the intent. Building a controller from it lets the observer
        // be registered before the activity is created.
        ActivityController<CollectionsActivity> screen = Robolectric.buildActivity(CollectionsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<Integer> shownWhenAnnounced = new ArrayList<>();
        // Observes the provider authority and every uri below it. On each special collections uri
        // it records how many rows the list showed at that moment.
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(Uri.parse("content://" + MeldaBexContentProvider.AUTHORITY),
                true, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        if (uri.getPath().endsWith("/specialcollections")) {
                            shownWhenAnnounced.add(((ListView) screen.get().findViewById(R.id.browse_grid)).getCount());
                        }
                    }
                });
        // setup creates, starts and resumes the activity; visible attaches its views.
        screen.setup().visible();
        titles(screen.get(), 2);
        screen.close();
        // Exactly one announcement, made after both rows were shown. An earlier one would have
        // recorded 0, and a repeat would add a second entry.
        assertEquals(Arrays.asList(2), shownWhenAnnounced);
    }
}
