/*
 * Robolectric tests of the Multimedia tab, which is reached by tapping its bottom icon. The video
 * test opens the gallery player from the first card. The podcast tests select the second tab. That
 * tab first lists five podcasts and a loading footer, and then either scrolling to the bottom or
 * calling loadMore directly brings the rest. count treats a missing adapter as zero, so waits can
 * poll before the list is set up.
 */
package com.meldabex.insights.homenew.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;
import com.meldabex.insights.homenew.multimedia.podcast.view.PodcastAdapter;
import com.meldabex.insights.homenew.multimedia.podcast.view.PodcastFragment;
import com.meldabex.insights.video.VideoPlayerGalleryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The Multimedia tab: its Videos and Podcasts tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class MultimediaFragmentTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    @Before
    public void returningUserWithBottomNavigation() {
        // Must run before multimediaTab starts the app, or the home without bottom tabs is used.
        session.server.setToggle("BottomNavigationToggle", true);
    }

    private static Activity multimediaTab() {
        Activity home = AppDriver.startApp(HomeContainerActivity.class);
        home.findViewById(R.id.multimedia_icon_container).performClick();
        // The result is not asserted; if the tabs never appear, later lookups return null and fail
        // there.
        AppDriver.waitFor(() -> home.findViewById(R.id.multimedia_tabs) != null, 5000);
        return home;
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Scrolls the list to its last row, as a fling to the bottom does, and lets the scroll settle. */
    private static void toTheBottom(RecyclerView list) {
        // count minus one is the last row, which is the loading footer while more pages remain.
        list.smoothScrollToPosition(count(list) - 1);
        // idleFor advances the main looper's clock by 3 seconds and runs what falls due in that
        // time, so the smooth scroll completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void videosTabListsTheVideosAndOneOpensTheGalleryPlayer() {
        Activity home = multimediaTab();
        RecyclerView videos = home.findViewById(R.id.video_list);
        // Waits for both three items and a bound holder at position 0, because the adapter count
        // is set before layout creates any views.
        assertTrue(AppDriver.waitFor(() -> count(videos) == 3 && videos.findViewHolderForAdapterPosition(0) != null, 20000));
        View first = videos.findViewHolderForAdapterPosition(0).itemView;
        String headline = ((TextView) first.findViewById(R.id.headline)).getText().toString();
        assertEquals("How generative AI is reshaping retail banking", headline);

        first.performClick();
        Activity player = AppDriver.follow(home, 20000);
        assertEquals(VideoPlayerGalleryActivity.class, player.getClass());
        // The headline is read from the card, not hard-coded, so the player is checked against
        // what was tapped.
        assertEquals(headline, ((TextView) player.findViewById(R.id.video_headline_tv)).getText().toString());
    }

    /** The Podcasts tab once it lists its first page of five and the loading footer. */
    private static RecyclerView podcastsTab(Activity home) {
        TabLayout tabs = home.findViewById(R.id.multimedia_tabs);
        // Index 1 is Podcasts; its list exists only after the selection, hence the wait for
        // podcast_list.
        tabs.getTabAt(1).select();
        assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.podcast_list) != null, 5000));
        RecyclerView podcasts = home.findViewById(R.id.podcast_list);
        // 6 is the first page of five podcasts plus the loading footer.
        assertTrue(AppDriver.waitFor(() -> count(podcasts) == 6, 20000));
        return podcasts;
    }

    @Test
    public void podcastsComeFiveAPageAndTheNextLoadsAtTheBottom() {
        Activity home = multimediaTab();
        RecyclerView podcasts = podcastsTab(home);
        int loading = PodcastAdapter.ItemType.LOADING.ordinal();
        // Position 4 is the fifth podcast and must still be a card, not the footer.
        assertTrue("the fifth podcast keeps its card", podcasts.getAdapter().getItemViewType(4) != loading);
        assertEquals("more to come: a loading footer follows", loading, podcasts.getAdapter().getItemViewType(5));

        toTheBottom(podcasts);
        // 7 is all seven podcasts with no footer: the second page brought two more, and the footer
        // went away.
        assertTrue(AppDriver.waitFor(() -> count(podcasts) == 7, 20000));
        assertTrue("all loaded: no footer", podcasts.getAdapter().getItemViewType(6) != loading);

        // After the scroll to the bottom, position 0 has no view until it is scrolled back and
        // laid out.
        podcasts.scrollToPosition(0);
        assertTrue(AppDriver.waitFor(() -> podcasts.findViewHolderForAdapterPosition(0) != null, 5000));
        podcasts.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.waitFor(() -> false, 300);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), opened.getComponent().getClassName());
        // The podcast opens in the in-app browser at a server-relative path.
        assertEquals(session.server.baseUrl() + "/podcasts/podcast-leading-through-disruption", opened.getStringExtra("url"));
    }

    @Test
    public void reachingTheBottomTwiceBeforeTheNextPageComesLoadsItOnce() {
        Activity home = multimediaTab();
        RecyclerView podcasts = podcastsTab(home);
        // Finds the Multimedia fragment by its tag, then the active tab fragment in its child
        // container, so loadMore can be called without scrolling.
        Fragment multimedia = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("MultimediaFragment");
        PodcastFragment tab = (PodcastFragment) multimedia.getChildFragmentManager().findFragmentById(R.id.multimedia_container);
        // Two calls in a row, before the next page has returned, must lead to one page being
        // appended.
        tab.loadMore();
        tab.loadMore();
        assertTrue(AppDriver.waitFor(() -> count(podcasts) == 7, 20000));
        // After a 2-second pause the count must still be 7; a second appended page would raise it.
        AppDriver.waitFor(() -> false, 2000);
        assertEquals(7, count(podcasts));
    }
}
