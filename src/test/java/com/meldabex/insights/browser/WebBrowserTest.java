/*
 * Drives the app from the launcher under Robolectric to check the in-app article browser: which
 * reading-list item its toolbar shows, how saving and removing an article changes the local
 * database and the server's list, and what a signed-out save asks for. The ReturningUser rule
 * supplies the session whose server gives the base URL, toggles and reading lists.
 * openArticleFromHome is the shared entry path, and each test then reads the returned browser's
 * toolbar through item. The @After step signs out and empties ToggleManager's toggles, which both
 * come from getInstance, so one test's sign-in or toggles do not shape the next.
 */
package com.meldabex.insights.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.meldabex.ToggleManager;
import com.meldabex.insights.AppDriver;
import com.meldabex.insights.BootStrapActivity;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.SystemServices;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.offline.ReadingListContentProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Articles tapped on home open in the in-app browser, whose toolbar follows the page's metadata. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class WebBrowserTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    @After
    public void signOutAndClearToggles() {
        // Signing out undoes the sign-in done in the save test before the next test opens the app.
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        // An empty map clears every toggle ToggleManager holds.
        ToggleManager.getInstance().setToggles(Map.of());
    }

    /** Launcher → home → tap the first article title shown → the browser, once the page metadata drove its toolbar. */
    public static WebBrowser openArticleFromHome() {
        // follow waits for the activity the bootstrap screen moves to, which gets the largest wait
        // in this file.
        Activity home = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        // Waits until at least one known article title is on screen, so the title lookup below
        // reads a loaded feed.
        assertTrue(AppDriver.waitFor(() -> AppDriver.showsAny(home, AppDriver.articleTitles()), 20000));
        String shown = AppDriver.visibleText(home);
        // Picks the first title, in articleTitles order, that the screen text contains; get()
        // relies on the wait above having found one.
        String title = AppDriver.articleTitles().stream().filter(shown::contains).findFirst().get();
        assertTrue(AppDriver.tapText(home, title));
        // The cast fails the test if the tap led anywhere but the browser.
        WebBrowser browser = (WebBrowser) AppDriver.follow(home, 20000);
        // Waiting for both metadata and an enabled share item means the page has loaded and driven
        // the toolbar before any test inspects it.
        assertTrue(AppDriver.waitFor(() -> browser.metadata != null && item(browser, R.id.menu_share).isEnabled(), 20000));
        // Ties the loaded page to the tapped tile: its metadata title must equal the tapped text.
        assertEquals(title, browser.metadata.getTitle());
        return browser;
    }

    /**
     * Reads a toolbar menu item by id. SupportPageBrowserTest also calls it, so it takes any
     * Activity whose layout has R.id.toolbar.
     */
    public static MenuItem item(Activity browser, int id) {
        return ((Toolbar) browser.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void articleTappedOnHomeOpensWithItsMetadataInTheToolbar() {
        WebBrowser browser = openArticleFromHome();
        String url = browser.getIntent().getStringExtra("url");
        // The url extra must lie under the session server's /insights/ path, and the page metadata
        // must report the same url.
        assertTrue(url, url.startsWith(session.server.baseUrl() + "/insights/"));
        assertEquals(url, browser.metadata.getUrl());
        // Signed out and not yet saved, the reading-list item is visible, enabled, unchecked and
        // titled with the add action.
        MenuItem save = item(browser, R.id.add_to_reading_list);
        assertTrue(save.isVisible() && save.isEnabled());
        assertFalse(save.isChecked());
        assertEquals(browser.getString(R.string.add_to_reading_list), save.getTitle().toString());

        // The toolbar's home item finishes the browser.
        shadowOf(browser).clickMenuItem(android.R.id.home);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void saveAddsTheArticleToTheReadingListAndRemoveTakesItOff() {
        WebBrowser browser = openArticleFromHome();
        // Signs in after the browser is already open, so the save below takes the signed-in path.
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        String id = browser.metadata.getId();
        ReadingListContentProvider.MainDatabaseHelper db = ReadingListContentProvider.getDatabaseHelper(browser);
        // Precondition: the server's list for this reader starts without the article.
        assertFalse(session.server.readingList("reader@example.com").contains(id));

        // The first selection adds: the item turns checked, the database gains the id and the
        // title becomes the remove action.
        browser.onOptionsItemSelected(item(browser, R.id.add_to_reading_list));
        assertTrue(AppDriver.waitFor(() -> item(browser, R.id.add_to_reading_list).isChecked(), 10000));
        assertTrue(db.containsArticleId(id));
        assertEquals(browser.getString(R.string.remove_from_reading_list), item(browser, R.id.add_to_reading_list).getTitle().toString());
        // The server only gains the article after the started services run, so the server check
        // follows this call.
        SystemServices.runStartedServices();
        assertTrue(AppDriver.waitFor(() -> session.server.readingList("reader@example.com").contains(id), 10000));

        // Selecting the same item again reverses both steps: unchecked and gone locally at once,
        // gone on the server after the services run.
        browser.onOptionsItemSelected(item(browser, R.id.add_to_reading_list));
        assertTrue(AppDriver.waitFor(() -> !item(browser, R.id.add_to_reading_list).isChecked(), 10000));
        assertFalse(db.containsArticleId(id));
        SystemServices.runStartedServices();
        assertTrue(AppDriver.waitFor(() -> !session.server.readingList("reader@example.com").contains(id), 10000));
    }

    @Test
    public void signedOutSaveUnderBottomNavigationAsksToSignIn() {
        // The toggle is set on the session server before the app is opened.
        session.server.setToggle("BottomNavigationToggle", true);
        WebBrowser browser = openArticleFromHome();

        // Nobody is signed in, so selecting save must show the sign-in prompt instead of saving.
        browser.onOptionsItemSelected(item(browser, R.id.add_to_reading_list));
        String prompt = browser.getString(R.string.dialog_sign_in_msg);
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(browser).contains(prompt), 10000));
        // The prompt leaves the local reading list untouched.
        assertFalse(ReadingListContentProvider.getDatabaseHelper(browser).containsArticleId(browser.metadata.getId()));

        // OK in the prompt leads to the account screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        assertEquals(AccountActivity.class, AppDriver.follow(browser, 20000).getClass());
    }
}
