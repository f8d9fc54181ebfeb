/*
 * Checks the home feed reached from the launcher while BottomNavigationToggle is off. It covers
 * the tiles shown signed out and signed in, where each tile's taps lead, the promo banner and rate
 * dialog that come from the config, and the menu items only a debuggable build shows. home and
 * signedInHome open the feed and wait for its featured tile. tile scrolls to the first tile of a
 * type and returns its row, and started reads back the intent a tap recorded without launching it.
 * Rate-dialog state lives in the meldabex_prefs shared preferences and in HomeActivity's static
 * fields, which the @Before step resets for each test.
 */
package com.meldabex.insights.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.HomePage;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.adapter.HomeFeedAdapter;
import com.meldabex.insights.home.adapter.HomeFeedAdapter.TileType;
import com.meldabex.insights.search.SearchActivity;
import com.meldabex.insights.settingsui.DeviceIDActivity;
import com.meldabex.insights.video.VideoPlayerGalleryActivity;
import com.meldabex.insights.video.modal.VideoDetail;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The home feed with BottomNavigationToggle off (the stand-in's config), reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class HomeFeedTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    @Before
    public void returningUser() {
        // Static state outlives each activity, so the rate-dialog flags are reset before every
        // test.
        ReflectionHelpers.setStaticField(HomeActivity.class, "showRateDialog", false);
        HomeActivity.setSkipRateDialog(false);
    }

    private static HomeActivity home() {
        HomeActivity screen = AppDriver.startApp(HomeActivity.class);
        ListView feed = screen.findViewById(R.id.home_grid);
        // The featured tile appearing marks the feed as loaded. tilePosition returns -1 for a type
        // that is absent.
        assertTrue(AppDriver.waitFor(() -> AppDriver.tilePosition(feed, TileType.FEATURED_TILE) >= 0, 20000));
        return screen;
    }

    /** The reader signs in through the sign-in screen opened from the drawer's header, and comes back home. */
    private static HomeActivity signedInHome() {
        // signInFromDrawer returns a home screen whose feed loads again for the signed-in reader,
        // so the wait is repeated on it.
        HomeActivity back = AppDriver.signInFromDrawer(home());
        ListView feed = back.findViewById(R.id.home_grid);
        assertTrue(AppDriver.waitFor(() -> AppDriver.tilePosition(feed, TileType.FEATURED_TILE) >= 0, 20000));
        return back;
    }

    /** Scrolls the feed to the first tile of this type and returns its view. */
    private static View tile(Activity home, TileType type) {
        ListView feed = home.findViewById(R.id.home_grid);
        int position = AppDriver.tilePosition(feed, type);
        assertTrue(type + " missing", position >= 0);
        // The same child-index arithmetic as in tap in CollectionsTest: the view for a position is
        // the child at position minus the first visible position.
        feed.setSelection(position);
        assertTrue(AppDriver.waitFor(() -> feed.getChildAt(position - feed.getFirstVisiblePosition()) != null, 5000));
        return feed.getChildAt(position - feed.getFirstVisiblePosition());
    }

    private static Intent started() {
        AppDriver.waitFor(() -> false, 300);
        // Returns null when the tap started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutFeedShowsItsTilesAndMostPopularOpensAndCloses() {
        HomeActivity home = home();
        ListView feed = home.findViewById(R.id.home_grid);
        // Signed out, there is no Editor's Choice tile.
        assertEquals(-1, AppDriver.tilePosition(feed, TileType.EDITORS_CHOICE_TILE));
        assertEquals("Latest thinking", home.getTitle().toString());

        View featured = tile(home, TileType.FEATURED_TILE);
        assertEquals("The CFO's guide to resilient capital allocation", text(featured, R.id.textArticleStub));
        // Signed out, the topic tag has no click listener. Signed in, it opens the topic feed, as
        // signedInTopicTagOpensTheTopicFeed checks.
        assertFalse("signed out, the topic tag is plain text", featured.findViewById(R.id.textContentType).hasOnClickListeners());
        assertEquals("How generative AI is reshaping retail banking", text(tile(home, TileType.DEFAULT_TILE), R.id.textArticleStub));

        // collect gathers every TextView in the video tile, so the checks look at all shown videos
        // at once.
        String videos = collect(tile(home, TileType.VIDEO_TILE));
        assertTrue(videos, videos.contains("Supply chains after the shocks"));
        assertTrue("a video without a headline shows its Brightcove name", videos.contains("Winning subscription loyalty"));

        View popular = tile(home, TileType.MOST_POPULAR_TILE);
        View content = popular.findViewById(R.id.section_content);
        assertEquals("Most Popular", text(popular, R.id.section_title));
        // The Most Popular section starts collapsed, and each header click toggles its content.
        assertEquals(View.GONE, content.getVisibility());
        popular.findViewById(R.id.section_header).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        // collect ends each text with a newline, depth first, so the string starts with the first
        // two titles in the order shown.
        assertTrue(collect(content), collect(content).startsWith("Growth strategies for uncertain markets\nWhy grid modernization can't wait\n"));
        popular.findViewById(R.id.section_header).performClick();
        assertEquals(View.GONE, content.getVisibility());

        // Passes when no dialog was created at all or the latest one is not showing.
        assertTrue("no rate dialog while the config turns it off", ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedInFeedHasEditorsChoiceAndNoSignUpPromo() {
        HomeActivity home = signedInHome();
        ListView feed = home.findViewById(R.id.home_grid);
        assertEquals("Insights for you", home.getTitle().toString());
        // Signed in, the sign-up promo tile is gone and the list has no footer views.
        assertEquals(-1, AppDriver.tilePosition(feed, TileType.SIGN_UP_PROMO_TILE));
        assertEquals(0, feed.getFooterViewsCount());

        View picks = tile(home, TileType.EDITORS_CHOICE_TILE);
        assertEquals("Editor's Choice", text(picks, R.id.section_title));
        // The header click opens the picks section before its first row is tapped.
        picks.findViewById(R.id.section_header).performClick();
        View row = ((android.view.ViewGroup) picks.findViewById(R.id.section_content)).getChildAt(0);
        row.performClick();
        Intent opened = started();
        assertEquals(WebBrowser.class.getName(), opened.getComponent().getClassName());
        // The url must end with the slug made from the row's title.
        assertTrue(opened.getStringExtra("url").endsWith("/insights/" + slug(text(row, R.id.interactive_article_title))));
    }

    @Test
    public void signUpPromoAndRegistrationCardOpenRegistration() {
        HomeActivity home = home();
        // The promo's sign-up link opens the account screen on the REGISTER step.
        tile(home, TileType.SIGN_UP_PROMO_TILE).findViewById(R.id.sign_up_tv).performClick();
        Intent register = started();
        assertEquals(AccountActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(NavScreen.REGISTER, register.getSerializableExtra("extraScreen"));

        ListView feed = home.findViewById(R.id.home_grid);
        // Scrolling to the last position brings the registration card into the layout before its
        // button is looked up.
        feed.setSelection(feed.getCount() - 1);
        AppDriver.waitFor(() -> false, 300);
        home.findViewById(R.id.registrationHookButton).performClick();
        assertEquals(NavScreen.REGISTER, started().getSerializableExtra("extraScreen"));
    }

    @Test
    public void promoBannerFromTheConfigOpensItsCollection() {
        HomeActivity home = home();
        ListView feed = home.findViewById(R.id.home_grid);
        // Selecting position 0 makes the config's promo banner child 0.
        feed.setSelection(0);
        AppDriver.waitFor(() -> false, 300);
        View banner = feed.getChildAt(0);
        assertEquals("The future of work", text(banner, R.id.promotional_tv));
        banner.performClick();

        Activity collection = AppDriver.follow(home, 20000);
        assertEquals(BrowseNavItemActivity.class, collection.getClass());
        ListView list = collection.findViewById(R.id.browse_grid);
        // The banner's collection lists three articles, and the text check waits until one of them
        // is drawn.
        assertTrue(AppDriver.waitFor(() -> list.getCount() == 3, 20000));
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(collection).contains("Lean operations for the service economy"), 5000));
    }

    @Test
    public void rateDialogShowsOnASessionTheConfigListsAndRatingEndsIt() {
        // The config asks for the rate dialog, and session 5 is one it shows on. The next test
        // finds no dialog on session 4 but finds it on 15.
        session.server.setShowRateApp(true);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).edit().putInt("rateAppSession", 5).commit();
        HomeActivity home = home();
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(home).contains("Enjoying MeldaBex Insights?"), 5000));

        // OK starts a VIEW intent whose data ends with id= and this package name, and it records
        // rateAppCompleted.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
        assertTrue(app.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).getBoolean("rateAppCompleted", false));

        // With rateAppCompleted set, a later home shows no dialog even on the same listed session.
        Activity again = AppDriver.launch(HomeActivity.class);
        AppDriver.waitFor(() -> false, 1000);
        assertFalse(AppDriver.visibleText(again).contains("Enjoying MeldaBex Insights?"));
    }

    @Test
    public void rateDialogStaysAwayOnAnUnlistedSessionAndAfterLater() {
        session.server.setShowRateApp(true);
        Context app = RuntimeEnvironment.getApplication();
        // Session 4 is not a session the config shows the dialog on.
        app.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).edit().putInt("rateAppSession", 4).commit();
        HomeActivity home = home();
        AppDriver.waitFor(() -> false, 1000);
        assertFalse(AppDriver.visibleText(home).contains("Enjoying MeldaBex Insights?"));

        // The prefs are rewritten before a new home is launched, so that home reads session 15.
        app.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).edit().putInt("rateAppSession", 15).commit();
        Activity listed = AppDriver.launch(HomeActivity.class);
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(listed).contains("Enjoying MeldaBex Insights?"), 5000));
        // Later closes the dialog without setting rateAppCompleted, and the next launch still does
        // not show it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_later_button).performClick();
        Activity later = AppDriver.launch(HomeActivity.class);
        AppDriver.waitFor(() -> false, 1000);
        assertFalse(AppDriver.visibleText(later).contains("Enjoying MeldaBex Insights?"));
        assertFalse(app.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).getBoolean("rateAppCompleted", false));
    }

    @Test
    public void aConfigWithoutTheRateAppFlagStillOpensHome() {
        // With null the config has no rate-app flag, and home must still load its featured tile.
        session.server.setShowRateApp(null);
        home();
    }

    @Test
    public void tappingAnArticleOpensTheBrowserWithItsUrl() {
        HomeActivity home = home();
        // tile_1 is the featured article's clickable area; it opens the url built from the
        // article's slug.
        tile(home, TileType.FEATURED_TILE).findViewById(R.id.tile_1).performClick();
        Intent opened = started();
        assertEquals(WebBrowser.class.getName(), opened.getComponent().getClassName());
        assertEquals(session.server.baseUrl() + "/insights/the-cfos-guide-to-resilient-capital-allocation", opened.getStringExtra("url"));
    }

    @Test
    public void aFeaturedTileLeftEmptyShowsTheArticleOfTheNextPageUpdate() {
        HomeActivity home = home();
        // The adapter and page are private fields of the activity, read by reflection so the test
        // can edit the page and push it back.
        HomeFeedAdapter adapter = ReflectionHelpers.getField(home, "feedAdapter");
        HomePage page = ReflectionHelpers.getField(home, "homePage");
        ArticleStub featured = page.getFeaturedArticle();
        // With no featured article, updatePage keeps the featured tile row but hides tile_1.
        page.setFeaturedArticle(null);
        adapter.updatePage(page);
        assertEquals(View.GONE, tile(home, TileType.FEATURED_TILE).findViewById(R.id.tile_1).getVisibility());
        // Restoring the article and updating again must make tile_1 visible, so binding has to
        // undo the GONE set above.
        page.setFeaturedArticle(featured);
        adapter.updatePage(page);
        View tile = tile(home, TileType.FEATURED_TILE); // the same view, bound again
        assertEquals(View.VISIBLE, tile.findViewById(R.id.tile_1).getVisibility());
        assertEquals("The CFO's guide to resilient capital allocation", text(tile, R.id.textArticleStub));
    }

    @Test
    public void signedInTopicTagOpensTheTopicFeed() {
        HomeActivity home = signedInHome();
        // Signed in, the topic tag opens BrowseNavItemActivity titled with the topic and listing
        // four articles.
        tile(home, TileType.FEATURED_TILE).findViewById(R.id.textContentType).performClick();
        Activity topic = AppDriver.follow(home, 20000);
        assertEquals(BrowseNavItemActivity.class, topic.getClass());
        assertEquals("Strategy", topic.getTitle().toString());
        ListView list = topic.findViewById(R.id.browse_grid);
        assertTrue(AppDriver.waitFor(() -> list.getCount() == 4, 20000));
    }

    @Test
    public void videoTileOpensTheGalleryPlayer() {
        HomeActivity home = home();
        View videos = tile(home, TileType.VIDEO_TILE);
        ((android.view.ViewGroup) videos.findViewById(R.id.video_list_container)).getChildAt(1).performClick();
        // Child 1 of the video container opens the gallery player with that video's detail.
        Intent opened = started();
        assertEquals(VideoPlayerGalleryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Supply chains after the shocks", ((VideoDetail) opened.getSerializableExtra("videoDetail")).getHeadline());
    }

    @Test
    public void searchMenuOpensSearch() {
        HomeActivity home = home();
        // clickMenuItem returns true only if the menu item was found and handled.
        assertTrue(shadowOf(home).clickMenuItem(R.id.search));
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void internalBuildMenuItemsOnlyInADebuggableBuild() {
        Menu menu = ((Toolbar) home().findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_reset_app).isVisible());
        assertFalse(menu.findItem(R.id.action_device_id).isVisible());

        // Only activities launched after the flag is set see it, so a second home is launched to
        // check the menu.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        HomeActivity internal = (HomeActivity) AppDriver.launch(HomeActivity.class);
        AppDriver.waitFor(() -> false, 300);
        Menu internalMenu = ((Toolbar) internal.findViewById(R.id.toolbar)).getMenu();
        assertTrue(internalMenu.findItem(R.id.action_reset_app).isVisible());
        assertTrue(internalMenu.findItem(R.id.action_device_id).isVisible());
        assertTrue(shadowOf(internal).clickMenuItem(R.id.action_device_id));
        assertEquals(DeviceIDActivity.class.getName(), started().getComponent().getClassName());
    }

    private static String slug(String title) {
        // Example: "The CFO's guide to resilient capital allocation" is lowercased, loses its
        // apostrophe, and each run of other characters becomes one dash, giving
        // "the-cfos-guide-to-resilient-capital-allocation". A trailing dash is trimmed.
        return title.toLowerCase().replace("'", "").replaceAll("[^a-z0-9]+", "-").replaceAll("-$", "");
    }

    private static String collect(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        // Depth first: a view's own text comes before its children's. The type check in the loop
        // condition makes a view that is not a ViewGroup add only its own text.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            text.append(collect(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
