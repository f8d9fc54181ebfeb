/*
 * Tests search from the home screen against the stub server behind a returning-user session, with
 * Searchables shadowed for the search screen. The search helper opens the search screen from the
 * home menu, submits a query through the toolbar's SearchView and returns the screen that follows.
 * rows and footer read the result list, and rows leaves the load-more footer out of its count.
 * Before each test the remembered query and filter are cleared; after each test the user is signed
 * out and the toggles are emptied.
 */
package com.meldabex.insights.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.meldabex.ToggleManager;
import com.meldabex.insights.AppDriver;
import com.meldabex.insights.BootStrapActivity;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Search from home: the server's results, ten a page, with their count; the new search bar; sign-in again on expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TaskStacks.class, Searchables.class})
public class SearchTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    @Before
    public void noEarlierSearch() {
        CustomBackStack.getInstance().setSearchQuery(null); // a fresh process remembers no earlier search
        CustomBackStack.getInstance().setSearchFilter(null);
    }

    @After
    public void signOutAndClearToggles() {
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        // An empty toggle map, so a toggle set by one test, such as the bottom navigation, is not
        // seen by the next.
        ToggleManager.getInstance().setToggles(Map.of());
    }

    private static Activity home() {
        return AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
    }

    /** Home's search menu → the search screen → the query typed in its search box and submitted → the screen it leads to. */
    private static Activity search(Activity home, String query) {
        shadowOf(home).clickMenuItem(R.id.search);
        Activity search = AppDriver.follow(home, 20000);
        assertEquals(SearchActivity.class, search.getClass());
        // setQuery with submit set to true sends the query as a typed search would; the next
        // activity is the results screen or, with an expired session, sign-in.
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, true);
        return AppDriver.follow(search, 20000);
    }

    /** The result rows the list holds (its load-more footer aside). */
    private static int rows(Activity results) {
        ListView list = results.findViewById(R.id.listview);
        // No adapter yet counts as zero rows; otherwise the footer views are subtracted from the
        // adapter count.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static View footer(ListView list) {
        // The last adapter position holds the load-more footer, so its view's visibility tells
        // whether more pages are expected.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void queryFromHomeListsTheFirstTenResultsWithTheCountAndATapOpensTheArticle() {
        Activity results = search(home(), "leaders");
        // The server has 19 matches for this query but sends ten a page, so ten rows show under a
        // count of 19.
        assertTrue(AppDriver.waitFor(() -> rows(results) == 10, 20000));
        assertEquals("19 results", ((TextView) results.findViewById(R.id.article_count)).getText().toString());

        ListView list = results.findViewById(R.id.listview);
        ArticleStub first = (ArticleStub) list.getItemAtPosition(0);
        assertTrue(AppDriver.visibleText(results).contains(first.getTitle()));
        // Tapping the first row opens the browser with that article's url, which must point at the
        // stub server.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity browser = AppDriver.follow(results, 20000);
        assertEquals(WebBrowser.class, browser.getClass());
        assertEquals(first.getUrl(), browser.getIntent().getStringExtra("url"));
        assertTrue(first.getUrl().startsWith(session.server.baseUrl()));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLastOne() {
        Activity results = search(home(), "leaders");
        ListView list = results.findViewById(R.id.listview);
        assertTrue(AppDriver.waitFor(() -> rows(results) == 10, 20000));
        assertEquals(View.VISIBLE, footer(list).getVisibility());

        // Selecting row 9, the tenth and last, reaches the end and loads the next page, for 10 + 9
        // = 19 rows. Selecting row 18 reaches the end again, and with no page left the footer goes
        // GONE while the count stays at 19.
        list.setSelection(9);
        assertTrue(AppDriver.waitFor(() -> rows(results) == 19, 20000));
        list.setSelection(18);
        assertTrue(AppDriver.waitFor(() -> footer(list).getVisibility() == View.GONE, 10000));
        assertEquals(19, rows(results));
    }

    @Test
    public void queryWithoutMatchesShowsNoResults() {
        Activity results = search(home(), "zeppelin");
        View noResults = results.findViewById(R.id.no_results);
        assertTrue(AppDriver.waitFor(() -> noResults.getVisibility() == View.VISIBLE, 20000));
        assertTrue(AppDriver.visibleText(results).contains(results.getString(R.string.search_no_results)));
        assertEquals(0, rows(results));
        // With no matches, the count label is hidden.
        assertEquals(View.GONE, results.findViewById(R.id.article_count).getVisibility());
    }

    @Test
    public void newSearchBarIgnoresAnEmptyQuerySearchesOnEnterTakesKeysAndCancelClears() {
        // The toggle brings in the new search bar, which is reached through search_iv.
        session.server.setToggle("BottomNavigationToggle", true);
        Activity home = home();
        home.findViewById(R.id.search_iv).performClick();
        Activity search = AppDriver.follow(home, 20000);
        EditText box = search.findViewById(R.id.new_search_edit_text);
        assertEquals(View.VISIBLE, box.getVisibility());

        // Enter on an empty box starts nothing and loads no rows; since the condition never holds,
        // the wait runs its full 500 ms before this is checked.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppDriver.waitFor(() -> false, 500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, rows(search));

        box.setText("supply");
        // With text in the box, Enter opens the results screen, and that screen's box keeps the
        // query.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Activity results = AppDriver.follow(search, 20000);
        assertTrue(AppDriver.waitFor(() -> rows(results) == 2, 20000));
        EditText resultsBox = results.findViewById(R.id.new_search_edit_text);
        assertEquals("supply", resultsBox.getText().toString());
        resultsBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)); // a hardware keyboard's delete
        assertEquals("suppl", resultsBox.getText().toString());

        // Cancel empties the box.
        results.findViewById(R.id.cancel_search_icon).performClick();
        assertEquals("", resultsBox.getText().toString());
    }

    @Test
    public void searchWithAnExpiredSessionAsksToSignInAgain() {
        Activity home = home();
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        // A new server on the same settings port replaces the one the reader signed in to, which
        // models the expired session.
        session.server.stop();
        session.server = StubServer.start(StubServer.settingsPort());

        Activity signIn = search(home, "hospital");
        // Instead of results, sign-in opens with extraReauth set to true, and the user has been
        // signed out.
        assertEquals(AccountActivity.class, signIn.getClass());
        assertTrue(signIn.getIntent().getBooleanExtra("extraReauth", false));
        assertNull(UserManager.getInstance().getUser(signIn));
    }
}
