/*
 * Opens the in-app browser on pages served by the session's stub server and checks the
 * reading-list menu item: its checked state, its title, whether it is enabled, and what the
 * reading-list database holds after it is selected. Every test goes through open(), which returns
 * only once the share item is enabled, so reading-list checks start after the toolbar was set from
 * the page. Test data such as slugs and ids comes from the first entry of JSON files under the
 * stub server's data folder. Feature toggles live in the ToggleManager singleton, so they are
 * reset after each test.
 */
package com.meldabex.insights.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldabex.ToggleManager;
import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.browser.WebBrowserTest;
import com.meldabex.insights.offline.ReadingListContentProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

/** What the browser's reading-list button does, by page and by user. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarPresenterTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    @After
    public void clearToggles() {
        // An empty map clears the BottomNavigationToggle that the first test turns on, which would
        // otherwise still be on in later tests.
        ToggleManager.getInstance().setToggles(Map.of());
    }

    private static JsonObject firstOf(String dataFile) throws IOException {
        // The path is relative to the working directory of the test run. A missing file throws
        // IOException out of the test, and try-with-resources closes the reader either way.
        try (Reader reader = new FileReader("stubs/server/data/" + dataFile)) {
            JsonArray items = JsonParser.parseReader(reader).getAsJsonArray();
            // The file must hold a non-empty JSON array of objects; an empty array makes get(0)
            // throw.
            return items.get(0).getAsJsonObject();
        }
    }

    /** The browser as the app opens it (extra url), once the page's metadata has set its toolbar. */
    private Activity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowser.class).putExtra("url", session.server.baseUrl() + path);
        Activity browser = AppDriver.launch(intent);
        // If the item is not enabled within 20000 ms, assertTrue fails the test here instead of
        // handing back a browser whose toolbar is not ready.
        assertTrue(AppDriver.waitFor(() -> WebBrowserTest.item(browser, R.id.menu_share).isEnabled(), 20000));
        return browser;
    }

    @Test
    public void signedOutUnderBottomNavigationMayStillRemoveASavedArticle() throws IOException {
        ToggleManager.getInstance().setToggles(Map.of("BottomNavigationToggle", true));
        JsonObject article = firstOf("articles.json");
        String id = article.get("id").getAsString();
        ReadingListContentProvider.MainDatabaseHelper db = ReadingListContentProvider.getDatabaseHelper(RuntimeEnvironment.getApplication());
        // Marks the article as saved before the page opens, by storing metadata whose sid is the
        // article's id, so the browser should find it in the database.
        db.insertWebPageMetadata(new Gson().fromJson("{\"sid\":\"" + id + "\",\"title\":\"saved\"}", WebPageMetadata.class));

        Activity browser = open("/insights/" + article.get("slug").getAsString());
        MenuItem save = WebBrowserTest.item(browser, R.id.add_to_reading_list);
        // The item turns checked only after the browser has looked the page up in the reading
        // list, hence the wait.
        assertTrue(AppDriver.waitFor(save::isChecked, 10000));
        assertEquals(browser.getString(R.string.remove_from_reading_list), save.getTitle().toString());

        browser.onOptionsItemSelected(save);
        assertTrue(AppDriver.waitFor(() -> !save.isChecked(), 10000));
        assertFalse(db.containsArticleId(id));
        // Removing the saved article asks nothing: no dialog was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anArticleSavedAgainAfterItsRemovalKeepsItsDate() throws IOException {
        Activity browser = open("/insights/" + firstOf("articles.json").get("slug").getAsString());
        MenuItem save = WebBrowserTest.item(browser, R.id.add_to_reading_list);
        // Selects the item three times (save, remove, save) and waits after each selection for the
        // checked state to match before making the next one.
        for (boolean saved : new boolean[] {true, false, true}) {
            browser.onOptionsItemSelected(save);
            assertTrue(AppDriver.waitFor(() -> save.isChecked() == saved, 10000));
        }
        ReadingListContentProvider.MainDatabaseHelper db = ReadingListContentProvider.getDatabaseHelper(RuntimeEnvironment.getApplication());
        // The one saved row still carries this publish date after being removed and saved again.
        assertEquals("06/03/2024 09:00:00 AM", db.getSavedArticles().get(0).getPublishDate());
    }

    @Test
    public void podcastPagesCanBeSharedButNotSaved() throws IOException {
        Activity browser = open("/podcasts/" + firstOf("podcasts.json").get("slug").getAsString());
        // This is checked after open(), so the disabled state is the one the page's metadata set,
        // not the state before loading.
        assertFalse(WebBrowserTest.item(browser, R.id.add_to_reading_list).isEnabled());
    }
}
