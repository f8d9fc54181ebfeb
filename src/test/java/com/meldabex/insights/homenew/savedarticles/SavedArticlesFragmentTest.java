/*
 * Robolectric tests of the Saved tab with BottomNavigationToggle on. Signed in, the list comes
 * from the stub server's reading list. Signed out, it comes from the device's reading-list
 * database, which storedOnDevice fills by fetching an article over HTTP and inserting it. Rows are
 * deleted by a swipe. After a delete, the tests check the server, the database and
 * RuntimeAppCache, and a failed delete must leave all three and the list as they were. savedTab
 * waits until the adapter count and the laid-out child count both match, because title reads
 * children by index.
 */
package com.meldabex.insights.homenew.savedarticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.data.Article;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;
import com.meldabex.insights.offline.ReadingListContentProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Saved tab: the reading list signed in (server) and signed out (this device), swipe to delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class SavedArticlesFragmentTest {

    /**
     * The account the sign-in calls use, and the key for the stub server's reading list.
     */
    private static final String READER = "reader@example.com";
    /**
     * Article ids; signed in, the server's list holds both, with digital health listed before
     * decarbonizing.
     */
    private static final String DIGITAL_HEALTH = "{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D40007}";
    private static final String DECARBONIZING = "{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D40004}";

    @Rule
    public final ReturningUser session = new ReturningUser();

    @Before
    public void returningUserWithBottomNavigation() {
        session.server.setToggle("BottomNavigationToggle", true);
    }

    private static RecyclerView savedTab(Activity home, int expected) {
        // The Saved tab's fragment is created on the tap, so its list is looked up only after it
        // appears.
        home.findViewById(R.id.saved_icon_container).performClick();
        assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.saved_articles_list_view) != null, 5000));
        RecyclerView list = home.findViewById(R.id.saved_articles_list_view);
        // Both counts must match: the adapter can hold rows before they are laid out, and title
        // reads laid-out children.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == expected && list.getChildCount() == expected, 20000));
        return list;
    }

    /** Keeps the article on this device as the reading list does with a downloaded article. */
    private static void storedOnDevice(String articleId) throws Exception {
        // The id is joined with an ampersand, so the articleURL value from FeedConfig is expected
        // to already end in a query string.
        String url = FeedConfig.getInstance(MeldaBexApp.getInstance()).getUrl("articleURL") + "&articleId=" + articleId;
        // try-with-resources closes the response once the body has been read and stored.
        try (okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            // The article document sits under the reply's response field; Article.fromDocument
            // builds the Article from it.
            Article article = Article.fromDocument(new JSONObject(reply.body().string()).getJSONObject("response"));
            // The row lands in the same database the Saved tab reads when signed out, and that
            // onDevice checks.
            ReadingListContentProvider.getDatabaseHelper(RuntimeEnvironment.getApplication()).insertArticle(article);
        }
    }

    private static boolean onDevice(String articleId) {
        return ReadingListContentProvider.getDatabaseHelper(RuntimeEnvironment.getApplication()).containsArticleId(articleId);
    }

    private static String title(RecyclerView list, int position) {
        // getChildAt takes a child index, so this matches the adapter position only while the list
        // is at its top.
        return ((TextView) list.getChildAt(position).findViewById(R.id.textArticleStub)).getText().toString();
    }

    private static void swipeAway(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // Starts at 90% of the row's width at its vertical middle and moves left by 80% of the
        // width. For a row 1000 pixels wide, the finger goes from x 900 to x 100.
        AppDriver.drag(list, row.getWidth() * 0.9f, row.getTop() + row.getHeight() / 2f, -row.getWidth() * 0.8f, 0);
    }

    @Test
    public void signedInListsTheServersReadingListAndATapOpensTheArticle() {
        Activity home = AppDriver.startApp(HomeContainerActivity.class);
        AppDriver.signIn(READER, "Passw0rd!");
        // Two rows, both from the server's list for the reader.
        RecyclerView list = savedTab(home, 2);
        assertEquals("The next frontier of digital health", title(list, 0));
        assertEquals("Decarbonizing heavy industry: a practical roadmap", title(list, 1));
        assertEquals("2 articles", ((TextView) home.findViewById(R.id.article_count)).getText().toString());
        // The sign-up card is hidden once a reader is signed in.
        assertFalse(home.findViewById(R.id.sign_up_container).isShown());

        list.getChildAt(0).performClick();
        // Pauses 300 ms so the click's startActivity is recorded before it is read.
        AppDriver.waitFor(() -> false, 300);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), opened.getComponent().getClassName());
        assertEquals(session.server.baseUrl() + "/insights/the-next-frontier-of-digital-health", opened.getStringExtra("url"));
    }

    @Test
    public void signedOutListsTheArticlesOnThisDeviceUnderTheSignUpCard() throws Exception {
        Activity home = AppDriver.startApp(HomeContainerActivity.class);
        // Stored after the app starts but before the tab opens, so the tab finds the article when
        // it loads.
        storedOnDevice(DECARBONIZING);
        RecyclerView list = savedTab(home, 1);
        assertEquals("Decarbonizing heavy industry: a practical roadmap", title(list, 0));
        assertTrue(AppDriver.visibleText(home).contains(home.getString(R.string.saved_articles_sign_up_headline)));

        home.findViewById(R.id.sign_up_tv).performClick();
        AppDriver.waitFor(() -> false, 300);
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), register.getComponent().getClassName());
        // The extraScreen extra tells AccountActivity to show the register screen.
        assertEquals(NavScreen.REGISTER, register.getSerializableExtra("extraScreen"));
    }

    @Test
    public void articlesThatComeAfterTheEmptyStateReplaceIt() {
        Activity home = AppDriver.startApp(HomeContainerActivity.class);
        home.findViewById(R.id.saved_icon_container).performClick();
        // Signed out with nothing stored, the tab first shows its empty view.
        assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.no_saved_article_view) != null
                && home.findViewById(R.id.no_saved_article_view).isShown(), 20000));
        AppDriver.signIn(READER, "Passw0rd!");
        RuntimeAppCache.getInstance().clearSavedArticles(); // as the sign-in screen does
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(home); // the sign-in screen covered home, then closed
        instrumentation.callActivityOnStart(home);
        RecyclerView list = home.findViewById(R.id.saved_articles_list_view);
        // The list has to become visible and hold the reader's two server articles once the tab
        // starts again.
        assertTrue(AppDriver.waitFor(() -> list.isShown() && list.getAdapter().getItemCount() == 2, 20000));
        // The empty view must be hidden once articles arrive.
        assertFalse(home.findViewById(R.id.no_saved_article_view).isShown());
    }

    @Test
    public void swipingAnArticleAwayDeletesItOnTheServerTheDeviceAndTheCache() throws Exception {
        Activity home = AppDriver.startApp(HomeContainerActivity.class);
        AppDriver.signIn(READER, "Passw0rd!");
        // The reader is signed in and the article is also stored on the device, so a delete has to
        // reach both.
        storedOnDevice(DIGITAL_HEALTH);
        RecyclerView list = savedTab(home, 2);

        // Row 0 is digital health.
        swipeAway(list, 0);
        // The server's reading list for the reader must lose the id.
        assertTrue(AppDriver.waitFor(() -> !session.server.readingList(READER).contains(DIGITAL_HEALTH), 10000));
        // The count label switches to the singular, 1 article.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1
                && "1 article".contentEquals(((TextView) home.findViewById(R.id.article_count)).getText()), 5000));
        assertEquals("Decarbonizing heavy industry: a practical roadmap", title(list, 0));
        // The local database copy must be removed as well.
        assertFalse(onDevice(DIGITAL_HEALTH));
        // The cache keeps only the other article.
        assertEquals(1, RuntimeAppCache.getInstance().getSavedArticles().size());
        assertEquals(DECARBONIZING, RuntimeAppCache.getInstance().getSavedArticles().get(0).getId());
    }

    @Test
    public void aDeleteThatFailsPutsTheArticleBack() throws Exception {
        Activity home = AppDriver.startApp(HomeContainerActivity.class);
        AppDriver.signIn(READER, "Passw0rd!");
        storedOnDevice(DIGITAL_HEALTH);
        RecyclerView list = savedTab(home, 2);

        // With the stub server stopped, the delete request cannot succeed.
        session.server.stop();
        swipeAway(list, 0);
        // The failure is shown as a toast; ShadowToast exposes the text of the latest one.
        assertTrue(AppDriver.waitFor(() -> home.getString(R.string.rl_delete_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The swiped row returns: two children again, digital health first, still in the database
        // and in the cache.
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 2, 5000));
        assertEquals("The next frontier of digital health", title(list, 0));
        assertTrue(onDevice(DIGITAL_HEALTH));
        assertEquals(2, RuntimeAppCache.getInstance().getSavedArticles().size());
    }
}
