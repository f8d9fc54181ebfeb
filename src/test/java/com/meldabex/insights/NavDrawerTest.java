package com.meldabex.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.TopicsActivity;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.BrowseNavItemActivity;
import com.meldabex.insights.home.CollectionsActivity;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.home.MostPopularActivity;
import com.meldabex.insights.readinglist.ReadingListActivity;
import com.meldabex.insights.settingsui.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The navigation drawer of the home screens (BottomNavigationToggle off), loaded from browseItemsURL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class NavDrawerTest {
    /**
     * The signed-out drawer's 16 group entries, in order.
     */
    private static final List<String> MORE_TOPICS_SIGNED_OUT = Arrays.asList("Recommended for You", "Special Collections",
            "MeldaBex Classics", "Editor's Choice", "Most Popular", "Industries", "Banking", "Healthcare", "Energy",
            "Functions", "Strategy", "Marketing", "Operations", "Themes", "Sustainability", "Technology");
    /**
     * The navigation item id that the Banking entry must pass on.
     */
    private static final String BANKING = "{5D2E8B41-6A7C-4F19-B3D0-11A0000000B1}";

    @Rule
    public final ReturningUser session = new ReturningUser();

    /** The drawer's entries once it shows this many. */
    private static List<String> drawer(Activity activity, int count) {
        ExpandableListView list = activity.findViewById(R.id.nav_drawer_list);
        // Waits for exactly this count; the failure message shows how many entries there were.
        assertTrue("drawer has " + list.getCount() + " entries", AppDriver.waitFor(() -> list.getCount() == count, 20000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Builds each group row from the adapter, so entries scrolled off screen are read too.
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            names.add(((TextView) row.findViewById(R.id.nav_drawer_item_title)).getText().toString());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        // Lets the click's startActivity run first. The returned intent is consumed, and it is
        // null when nothing was started.
        AppDriver.waitFor(() -> false, 300);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void signedOutDrawerShowsMoreTopicsAndYourTopicsAsksToSignIn() {
        Activity home = AppDriver.startApp(HomeActivity.class);
        assertEquals(MORE_TOPICS_SIGNED_OUT, drawer(home, 16));
        assertEquals("More Topics", text(home, R.id.nav_drawer_header_two));
        assertEquals(View.GONE, home.findViewById(R.id.your_topics_edit_button).getVisibility());
        assertEquals("Sign in or register", text(home, R.id.user_name_header));

        home.findViewById(R.id.your_topics_container).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(home).contains(home.getString(R.string.dialog_sign_in_msg)), 5000));
        // Tapping Your Topics while signed out leaves the list as it was.
        assertEquals(16, drawer(home, 16).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        Intent signIn = started();
        assertEquals(AccountActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(NavScreen.SIGN_IN, signIn.getSerializableExtra("extraScreen"));
    }

    @Test
    public void signedInDrawerOpensOnYourTopicsAndSwitchesToMoreTopics() {
        Activity home = AppDriver.signInFromDrawer(AppDriver.startApp(HomeActivity.class));
        assertEquals(Arrays.asList("Strategy", "Operations", "Technology"), drawer(home, 3));
        assertEquals("Your Topics", text(home, R.id.nav_drawer_header_two));
        assertEquals(View.VISIBLE, home.findViewById(R.id.your_topics_edit_button).getVisibility());
        assertEquals("Riley Reader", text(home, R.id.user_name_header));

        home.findViewById(R.id.explore_container).performClick();
        List<String> more = drawer(home, 16);
        // Only the first six signed-in entries are checked against the signed-out list.
        assertEquals(MORE_TOPICS_SIGNED_OUT.subList(0, 5), more.subList(0, 5));
        assertEquals("Industries", more.get(5));
        assertEquals("More Topics", text(home, R.id.nav_drawer_header_two));
    }

    @Test
    public void eachEntryOpensTheScreenOfItsUrlKey() {
        Activity home = AppDriver.startApp(HomeActivity.class);
        drawer(home, 16);

        // Each intent is taken before the next tap. Otherwise started() would return an earlier
        // one.
        assertTrue(AppDriver.tapDrawerItem(home, "Special Collections"));
        Intent special = started();
        assertEquals(CollectionsActivity.class.getName(), special.getComponent().getClassName());
        assertEquals("specialCollectionURL", special.getStringExtra("extraFeedKey"));
        assertTrue(special.getBooleanExtra("extraIsSpecialCollection", false));

        assertTrue(AppDriver.tapDrawerItem(home, "MeldaBex Classics"));
        Intent classics = started();
        assertEquals(CollectionsActivity.class.getName(), classics.getComponent().getClassName());
        assertEquals("meldabexClassicsURL", classics.getStringExtra("extraFeedKey"));
        assertTrue(classics.getBooleanExtra("isFromCollection", false));

        assertTrue(AppDriver.tapDrawerItem(home, "Editor's Choice"));
        Intent picks = started();
        assertEquals(CollectionsActivity.class.getName(), picks.getComponent().getClassName());
        assertTrue(picks.getBooleanExtra("extraIsEditorsChoice", false));

        assertTrue(AppDriver.tapDrawerItem(home, "Most Popular"));
        Intent popular = started();
        assertEquals(MostPopularActivity.class.getName(), popular.getComponent().getClassName());
        assertEquals("Most Popular", popular.getStringExtra("extraTitle"));

        assertTrue(AppDriver.tapDrawerItem(home, "Banking"));
        Intent topic = started();
        assertEquals(BrowseNavItemActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(BANKING, topic.getStringExtra("navigation_item_id"));
        assertEquals("Banking", topic.getStringExtra("navigation_item_name"));
    }

    @Test
    public void openedTopicKeepsTheModeAndIsMarkedUntilHomeClearsIt() {
        Activity home = AppDriver.signInFromDrawer(AppDriver.startApp(HomeActivity.class));
        drawer(home, 3);
        home.findViewById(R.id.explore_container).performClick();
        assertTrue(AppDriver.tapDrawerItem(home, "Banking"));
        Activity topic = AppDriver.follow(home, 20000);
        assertEquals(BrowseNavItemActivity.class, topic.getClass());

        // The topic screen keeps More Topics although the user is signed in, and marks the opened
        // entry as selected.
        List<String> more = drawer(topic, 16);
        assertEquals("More Topics", text(topic, R.id.nav_drawer_header_two));
        ExpandableListView list = topic.findViewById(R.id.nav_drawer_list);
        View banking = list.getExpandableListAdapter().getGroupView(more.indexOf("Banking"), false, null, list);
        assertTrue(banking.findViewById(R.id.nav_drawer_item_title).isSelected());

        topic.findViewById(R.id.home_container).performClick();
        Activity back = AppDriver.follow(topic, 20000);
        assertEquals(HomeActivity.class, back.getClass());
        // Going home drops the mark and returns to the user's three topics.
        assertEquals(Arrays.asList("Strategy", "Operations", "Technology"), drawer(back, 3));
        assertEquals("Your Topics", text(back, R.id.nav_drawer_header_two));
    }

    @Test
    public void expandedGroupsAndTheScrollPositionAreRememberedOnTheNextScreen() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the reader taps and scrolls
        Activity home = AppDriver.startApp(HomeActivity.class);
        ExpandableListView list = home.findViewById(R.id.nav_drawer_list);
        int marketing = drawer(home, 16).indexOf("Marketing");
        assertTrue(AppDriver.tapDrawerItem(home, "Marketing"));
        assertTrue(list.isGroupExpanded(marketing));
        // Scrolls so position 6 is the first visible row.
        list.setSelection(6);
        assertTrue(AppDriver.waitFor(() -> list.getFirstVisiblePosition() == 6, 2000));
        ((NavDrawerActivity) home).scrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        assertTrue(AppDriver.tapDrawerItem(home, "Banking"));
        Activity topic = AppDriver.follow(home, 20000);
        assertEquals(BrowseNavItemActivity.class, topic.getClass());
        ExpandableListView topicList = topic.findViewById(R.id.nav_drawer_list);
        // 18 = the 16 groups plus Marketing's two children, since the expanded group was carried
        // over.
        assertTrue(AppDriver.waitFor(() -> topicList.getCount() == 18, 20000));
        assertTrue(AppDriver.waitFor(() -> topicList.getFirstVisiblePosition() == 6, 5000));
        assertTrue(topicList.isGroupExpanded(marketing));
        // Child 1 is Marketing's second entry.
        assertEquals("Pricing", ((TextView) topicList.getExpandableListAdapter().getChildView(marketing, 1, true, null, topicList)
                .findViewById(R.id.nav_drawer_item_title)).getText().toString());
    }

    @Test
    public void linksOpenReadingListSettingsAndTopicsEditing() {
        Activity home = AppDriver.signInFromDrawer(AppDriver.startApp(HomeActivity.class));
        drawer(home, 3);
        home.findViewById(R.id.reading_list_container).performClick();
        assertEquals(ReadingListActivity.class.getName(), started().getComponent().getClassName());
        home.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        // When signed in, the header opens settings instead of the sign-in screen.
        home.findViewById(R.id.user_name_header_container).performClick();
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        home.findViewById(R.id.your_topics_edit_button).performClick();
        assertEquals(TopicsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aListLackingItsRootIsDownloadedOnceMoreThenAgainOnTheNextScreen() {
        // The stub serves the navigation list without this root entry, so the list cannot be
        // built.
        session.server.hideNavigationRoot("{6A56A827-AC1A-419B-B2E0-3BCA538A0FB7}");
        Activity home = AppDriver.startApp(HomeActivity.class);
        ListView list = home.findViewById(R.id.nav_drawer_list);
        AppDriver.waitFor(() -> false, 2000);
        // The list stays empty 2 s after the failed load.
        assertEquals(0, list.getCount());

        session.server.hideNavigationRoot(null);
        // The stub serves the root again, but this screen does not fetch once more.
        AppDriver.waitFor(() -> false, 2000);
        assertEquals(0, list.getCount()); // no endless downloading in the meantime
        // A new home screen downloads the list again and shows all 16 entries.
        assertEquals(MORE_TOPICS_SIGNED_OUT, drawer(AppDriver.launch(HomeActivity.class), 16));
    }
}
