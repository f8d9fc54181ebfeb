/*
 * Drives the home screen's Topics tab under Robolectric, with a returning-user session and the
 * bottom-navigation toggle switched on. Each test starts the home container, opens the tab through
 * topicsTab, and then checks the visible text or the intents the app fires. started() reads the
 * next launched intent from the shadow application, so successive calls see successive launches.
 * The tests cover the signed-out and signed-in layouts, a failed topics load that recovers on a
 * later visit, and taps that open the collections, most-popular and per-topic feeds.
 */
package com.meldabex.insights.homenew.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.TopicsActivity;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;
import com.meldabex.insights.homenew.sectionfeed.BrowseNavItemActivity;
import com.meldabex.insights.homenew.sectionfeed.CollectionsActivity;
import com.meldabex.insights.homenew.sectionfeed.MostPopularActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Topics tab, signed out and signed in, and the feeds its topics open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class TopicsFragmentTest {

    /**
     * Supplies the stub server the tests reach through session.server.
     */
    @Rule
    public final ReturningUser session = new ReturningUser();

    @Before
    public void returningUserWithBottomNavigation() {
        // Runs before each test launches the app, so the toggle is already set on the server when
        // the home screen starts.
        session.server.setToggle("BottomNavigationToggle", true);
    }

    /**
     * Opens the Topics tab and waits up to 20 s for the Banking entry, which marks the list as
     * loaded; it returns the same activity so it can wrap startApp.
     */
    private static Activity topicsTab(Activity home) {
        home.findViewById(R.id.topics_icon_container).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(home).contains("Banking"), 20000));
        return home;
    }

    /**
     * The condition never holds, so the wait lasts the full 300 ms before the started intents are
     * read; getNextStartedActivity removes the intent it returns, so two calls in a row give two
     * launches.
     */
    private static Intent started() {
        AppDriver.waitFor(() -> false, 300);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void signedOutListsAllTopicsUnderTheSignUpCard() {
        Activity home = topicsTab(AppDriver.startApp(HomeContainerActivity.class));
        String shown = AppDriver.visibleText(home);
        assertTrue(shown, shown.contains(home.getString(R.string.topic_sign_up_headline)));
        // Matched as one newline-joined block, so the order and adjacency of the section and topic
        // names are checked, not just their presence.
        assertTrue(shown, shown.contains("Special Collections\nMeldaBex Classics\nEditor's Choice\nMost Popular\nIndustries\nBanking\nHealthcare\nEnergy\nFunctions\nStrategy"));
        // Signed out, the Your Topics view is not in the layout at all.
        assertNull(home.findViewById(R.id.your_topics_tv));

        // Sign-up and sign-in both open AccountActivity; the extraScreen extra tells which of the
        // two screens it shows.
        home.findViewById(R.id.sign_up_tv).performClick();
        Intent register = started();
        assertEquals(AccountActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(NavScreen.REGISTER, register.getSerializableExtra("extraScreen"));
        home.findViewById(R.id.sign_in_description_tv).performClick();
        assertEquals(NavScreen.SIGN_IN, started().getSerializableExtra("extraScreen"));
    }

    @Test
    public void signedInShowsYourTopicsWithEditAndAllTopics() {
        Activity home = AppDriver.startApp(HomeContainerActivity.class);
        // Signs in after home is up but before the tab opens, so the tab loads in the signed-in
        // state.
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        topicsTab(home);
        RecyclerView yours = home.findViewById(R.id.your_topics_lv);
        // Waits for both the adapter count and the laid-out children, because the loop below reads
        // the first three child views.
        assertTrue(AppDriver.waitFor(() -> yours.getAdapter().getItemCount() == 3 && yours.getChildCount() == 3, 5000));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            names.append(((TextView) yours.getChildAt(i).findViewById(R.id.topic_name_tv)).getText()).append(',');
        }
        // The trailing comma comes from the loop appending one after every name.
        assertEquals("Strategy,Operations,Technology,", names.toString());
        String shown = AppDriver.visibleText(home);
        // Once signed in, the sign-up headline is gone, while the full topic list still shows
        // below Your Topics.
        assertFalse(shown, shown.contains(home.getString(R.string.topic_sign_up_headline)));
        assertTrue(shown, shown.contains("Special Collections") && shown.contains("Industries\nBanking"));

        home.findViewById(R.id.edit_add_topics_tv).performClick();
        assertEquals(TopicsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void topicsTheServerFailedToSendComeOnTheNextVisit() {
        Activity home = AppDriver.startApp(HomeContainerActivity.class);
        // Fails the browse-items request before the tab is first opened, so the first load gets no
        // topics.
        session.server.setBrowseItemsFailing(true);
        home.findViewById(R.id.topics_icon_container).performClick();
        // The condition never holds, so this waits the full 3 s to let the load finish before
        // asserting that nothing came.
        AppDriver.waitFor(() -> false, 3000);
        assertFalse(AppDriver.visibleText(home).contains("Banking"));

        session.server.setBrowseItemsFailing(false);
        // Leaving for home and coming back makes the tab load again; topicsTab then asserts that
        // Banking appears, now that requests succeed.
        home.findViewById(R.id.home_icon_container).performClick();
        topicsTab(home);
    }

    @Test
    public void aTappedTopicOpensTheFeedOfItsFeedKey() {
        Activity home = topicsTab(AppDriver.startApp(HomeContainerActivity.class));

        // Each tap leads to a new activity that AppDriver.follow returns, and that activity's back
        // button must finish it before home is used for the next tap.
        assertTrue(AppDriver.tapText(home, "Special Collections"));
        Activity collections = AppDriver.follow(home, 20000);
        assertEquals(CollectionsActivity.class, collections.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(collections).contains("Climate and the economy"), 20000));
        collections.findViewById(R.id.back_btn).performClick();
        assertTrue(collections.isFinishing());

        assertTrue(AppDriver.tapText(home, "Most Popular"));
        Activity popular = AppDriver.follow(home, 20000);
        assertEquals(MostPopularActivity.class, popular.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(popular).contains("How generative AI is reshaping retail banking"), 20000));
        popular.findViewById(R.id.back_btn).performClick();
        assertTrue(popular.isFinishing());

        assertTrue(AppDriver.tapText(home, "Banking"));
        Activity topic = AppDriver.follow(home, 20000);
        assertEquals(BrowseNavItemActivity.class, topic.getClass());
        // A per-topic feed takes the topic's name as its title.
        assertEquals("Banking", topic.getTitle().toString());
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(topic).contains("How generative AI is reshaping retail banking"), 20000));
        topic.findViewById(R.id.back_btn).performClick();
        assertTrue(topic.isFinishing());
    }
}
