/*
 * Exercises the Reading List screen with a returning-user session whose stub server holds the
 * reader's saved articles. Most tests go from the launcher to home, sign in and open the list from
 * the drawer. They then check the rows, the downloaded article files, the local store and the
 * server's list. SystemServices is shadowed so that queued services can be run or awaited.
 * otherDevice and post change the reader's server list with the reader's own token, so the next
 * sync sees a change the app did not make itself.
 */
package com.meldabex.insights.readinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldabex.insights.AppDriver;
import com.meldabex.insights.BootStrapActivity;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.SystemServices;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.data.User;
import com.meldabex.insights.data.UserAction;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.offline.ReadingListContentProvider;
import com.meldabex.insights.recommended.UserActionService;
import com.meldabex.insights.toolbar.WebPageMetadata;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The Reading List screen: the saved articles, their sync with the reader's list on the server, deleting and opening them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SystemServices.class, TaskStacks.class})
public class ReadingListTest {
    // Article ids as the stub server and the local store know them; the download checks also use
    // them as folder names under files/articles.
    private static final String DECARBONIZING = "{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D40004}";
    private static final String CFO_GUIDE = "{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D40001}";
    private static final String VIDEO_ARTICLE = "{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D40006}";
    private static final String DIGITAL_HEALTH = "{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D40007}";

    @Rule
    public final ReturningUser session = new ReturningUser();

    /** Launcher → home, then signs in as the reader. */
    private static Activity signedInHome() {
        // follow waits up to 60 s for the launcher to start its next activity, which is home.
        Activity home = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        return home;
    }

    /** The drawer's Reading List entry. */
    private static ReadingListActivity openReadingList(Activity from) {
        // Casts the next started activity to ReadingListActivity, so landing on any other screen
        // fails with a ClassCastException.
        from.findViewById(R.id.reading_list_container).performClick();
        return (ReadingListActivity) AppDriver.follow(from, 20000);
    }

    @Test
    public void listsTheSavedArticlesAndATapOpensTheArticle() {
        ReadingListActivity screen = openReadingList(signedInHome());
        ListView list = screen.findViewById(R.id.listview);
        // Two saved articles are expected from the reader's server list before anything changes
        // it.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 2, 20000));
        assertTrue(AppDriver.visibleText(screen).contains("Decarbonizing heavy industry: a practical roadmap"));
        assertTrue(AppDriver.visibleText(screen).contains("The next frontier of digital health"));

        // Row 0 is expected to be the digital-health article, whose address must reach the browser
        // in its url extra.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The condition never holds, so this waits the full 500 ms for the click to start the
        // browser before the started intent is read.
        AppDriver.waitFor(() -> false, 500);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").endsWith("/insights/the-next-frontier-of-digital-health"));
    }

    @Test
    public void eachVisitSyncsWithTheServerAndDownloadsTheArticles() {
        ReadingListActivity screen = openReadingList(signedInHome());
        ReadingListContentProvider.MainDatabaseHelper store = ReadingListContentProvider.getDatabaseHelper(screen);
        File articles = new File(screen.getFilesDir(), "articles");
        // Each article downloads into files/articles/<id>/article.json, and both initial articles
        // must be there before the server list is changed.
        assertTrue(AppDriver.waitFor(() -> new File(articles, DECARBONIZING + "/article.json").exists()
                && new File(articles, DIGITAL_HEALTH + "/article.json").exists(), 30000));

        // Action 0 removes and action 1 adds, so afterwards the server lists the digital-health
        // and CFO guide articles.
        otherDevice(0, DECARBONIZING);
        otherDevice(1, CFO_GUIDE);
        // Going home and back counts as a new visit, and that visit starts the next sync.
        screen.findViewById(R.id.home_container).performClick();
        openReadingList(AppDriver.follow(screen, 20000)); // the next visit

        assertTrue(AppDriver.waitFor(() -> new File(articles, CFO_GUIDE + "/article.json").exists(), 30000));
        // After the sync, the store has dropped the removed article and lists digital health
        // first, then the newly added guide.
        assertTrue(AppDriver.waitFor(() -> store.getAllArticleIds().equals(Arrays.asList(DIGITAL_HEALTH, CFO_GUIDE)), 10000));
        // A non-empty thumbnail shows that the download fetched the image as well as the JSON.
        assertTrue(new File(articles, CFO_GUIDE + "/thumbnail.jpg").length() > 0);
    }

    @Test
    public void deletingSelectedArticlesRemovesTheirRowsAndTellsTheServer() {
        ReadingListActivity screen = openReadingList(signedInHome());
        ListView list = screen.findViewById(R.id.listview);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 2 && SystemServices.isIdle(), 30000)); // downloaded

        // Rows are taken to follow the store's order, so the id's index in the store is the row to
        // check.
        int row = ReadingListContentProvider.getDatabaseHelper(screen).getAllArticleIds().indexOf(DECARBONIZING);
        list.setItemChecked(row, true);
        // Checking an item starts the list's multi-choice action mode; AbsListView keeps that mode
        // in its private mChoiceActionMode field, read here by reflection so its delete item can
        // be triggered.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.delete_article, 0);

        // Afterwards one row remains, the server list drops to the digital-health article alone,
        // and the count label matches the singular plural string.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 1, 10000));
        assertTrue(AppDriver.waitFor(() -> session.server.readingList("reader@example.com").equals(Arrays.asList(DIGITAL_HEALTH)), 10000));
        assertEquals(screen.getResources().getQuantityString(R.plurals.article_count, 1, 1),
                ((TextView) screen.findViewById(R.id.article_count)).getText().toString());
    }

    @Test
    public void syncRunsOnlyWhenForcedOrWhenTheLastOneIsADayOld() {
        signedInHome();
        Context app = RuntimeEnvironment.getApplication();
        ReadingListContentProvider.MainDatabaseHelper store = ReadingListContentProvider.getDatabaseHelper(app);

        // With no earlier sync recorded, the unforced call runs and fills the store with the two
        // server articles.
        ReadingListService.enqueueSync(app, false); // never synced
        assertTrue(AppDriver.waitFor(() -> store.getArticleCount() == 2, 20000));

        otherDevice(1, CFO_GUIDE);
        ReadingListService.enqueueSync(app, false); // synced a moment ago
        // The condition never holds, so this waits the full 3 s; the skipped sync leaves the newly
        // added guide out of the store.
        AppDriver.waitFor(() -> false, 3000);
        assertFalse(store.containsArticleId(CFO_GUIDE));

        // Backdates the last sync by 25 × 60 × 60 × 1000 = 90,000,000 ms, or 25 hours, which is
        // past a day, so the next unforced call syncs and picks up the guide.
        app.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).edit()
                .putLong("lastReadingListSync", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        ReadingListService.enqueueSync(app, false);
        assertTrue(AppDriver.waitFor(() -> store.containsArticleId(CFO_GUIDE), 20000));
    }

    @Test
    public void serverErrorFiveSignsTheReaderOutAndAsksToSignInAgain() {
        ReadingListActivity screen = openReadingList(signedInHome());
        post("logoutURL", "{}"); // the session ends on the server

        UserActionService.enqueueAction(screen, CFO_GUIDE, UserAction.ADDED_TO_READING_LIST); // as the browser's save button does
        // Runs the queued action service now, and its request carries a token the server has just
        // logged out.
        SystemServices.runStartedServices();

        // The app drops the user and opens AccountActivity with extraReauth set to true, the
        // sign-in-again path.
        assertTrue(AppDriver.waitFor(() -> UserManager.getInstance().getUser(screen) == null, 10000));
        Activity next = AppDriver.follow(screen, 10000);
        assertEquals(AccountActivity.class, next.getClass());
        assertTrue(next.getIntent().getBooleanExtra("extraReauth", false));
    }

    @Test
    public void offlineAVideoArticleAsksForTheInternetInsteadOfOpening() {
        Activity home = signedInHome();
        // The video article is added on the server before the list opens, so the first sync brings
        // three rows.
        otherDevice(1, VIDEO_ARTICLE);
        ReadingListActivity screen = openReadingList(home);
        ListView list = screen.findViewById(R.id.listview);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 20000));

        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int row = ReadingListContentProvider.getDatabaseHelper(app).getAllArticleIds().indexOf(VIDEO_ARTICLE);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(screen).contains(screen.getString(R.string.dialog_requires_internet)), 5000));
        // Only the requires-internet message shows; no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signedOutReaderSeesTheRegistrationCardThatOpensRegistration() {
        Context app = RuntimeEnvironment.getApplication();
        // No sign-in here, so the reader stays signed out.
        Activity home = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        // Builds a saved page from JSON, with Gson mapping the keys onto WebPageMetadata fields.
        WebPageMetadata page = new Gson().fromJson("{\"sid\":\"" + VIDEO_ARTICLE + "\",\"title\":\"Supply chains after the shocks\","
                + "\"description\":\"Leading companies map their suppliers.\",\"Authors-Name\":\"Tomas Lindqvist\","
                + "\"itemdate\":\"2024-04-22T09:15:00Z\",\"url\":\"http://127.0.0.1/insights/supply-chains-after-the-shocks\"}",
                WebPageMetadata.class);
        ReadingListContentProvider.getDatabaseHelper(app).insertWebPageMetadata(page); // saved as the browser's save button does

        ReadingListActivity screen = openReadingList(home);
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(screen).contains("Supply chains after the shocks"), 10000));
        // Signed out, the screen shows the registration hook header next to the saved article.
        assertTrue(AppDriver.visibleText(screen).contains(screen.getString(R.string.reg_hook_reading_list_header)));

        screen.findViewById(R.id.registrationHookButton).performClick();
        Activity registration = AppDriver.follow(screen, 10000);
        assertEquals(AccountActivity.class, registration.getClass());
        assertEquals(NavScreen.REGISTER, registration.getIntent().getSerializableExtra("extraScreen"));
    }

    @Test
    public void aSavedPageWithoutItsAddressGetsItFromTheServer() {
        Context app = RuntimeEnvironment.getApplication();
        Activity home = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        // The page below has no url key, so getIdsWithoutUrl lists its id until the screen fills
        // in the address.
        ReadingListContentProvider.MainDatabaseHelper store = ReadingListContentProvider.getDatabaseHelper(app);
        store.insertWebPageMetadata(new Gson().fromJson("{\"sid\":\"" + DIGITAL_HEALTH + "\",\"title\":\"The next frontier of digital health\","
                + "\"description\":\"Virtual care settled well above where it started.\",\"Authors-Name\":\"Hannah Okafor\","
                + "\"itemdate\":\"2024-03-11T08:00:00Z\"}", WebPageMetadata.class)); // a page that gave no url

        ReadingListActivity screen = openReadingList(home);
        // An empty list means the missing address has been filled in.
        assertTrue(AppDriver.waitFor(() -> store.getIdsWithoutUrl().isEmpty(), 10000));
        ListView list = screen.findViewById(R.id.listview);
        // Row 0 is the only saved article, and the browser must receive the address that was
        // filled in.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppDriver.waitFor(() -> false, 500);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").endsWith("/insights/the-next-frontier-of-digital-health"));
    }

    /** The reader's list changed elsewhere: action 1 adds, 0 removes. */
    private static void otherDevice(int action, String articleId) {
        // Builds a one-entry update with a fixed timestamp of 1; for example, action 0 with
        // DECARBONIZING removes that article from the reader's server list.
        post("readingListUpdateURL", "{\"articles\":[{\"timestamp\":1,\"action\":" + action + ",\"articleId\":\"" + articleId + "\"}]}");
    }

    /** A request from another of the reader's devices, with the reader's session. */
    private static void post(String urlKey, String body) {
        // Needs a signed-in user, because the token sent in the userToken header is read from it.
        User user = UserManager.getInstance().getUser(RuntimeEnvironment.getApplication());
        // The endpoint is looked up by key in the app's feed configuration.
        String url = FeedConfig.getInstance(MeldaBexApp.getInstance()).getUrl(urlKey);
        // try-with-resources closes the response, and any non-2xx reply fails the test.
        try (okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url)
                .header("userToken", user.getString("userToken"))
                .post(okhttp3.RequestBody.create(body, okhttp3.MediaType.get("application/json"))).build()).execute()) {
            assertTrue(reply.isSuccessful());
        } catch (IOException e) {
            // Rethrown as an unchecked exception so the helper needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
