/*
 * Checks the screen that shows support and legal pages. One test reaches it from the privacy
 * policy entry in settings and checks the url it is given and that toolbar home closes it. The
 * other starts it directly with an intent for a page on the session server, then checks that the
 * page's title shows, that the reading-list item is hidden and where selecting share leads.
 * Toolbar items are read through WebBrowserTest.item.
 */
package com.meldabex.insights.browser.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.BootStrapActivity;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.browser.WebBrowserTest;
import org.junit.Rule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The legal and support pages: opened from settings, with back and open in browser in their toolbar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class SupportPageBrowserTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    @Test
    public void privacyPolicyInSettingsOpensTheSupportPageAndBackCloses() {
        // Each follow waits for the activity the previous step started: home, then settings, then
        // the page.
        Activity home = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        home.findViewById(R.id.btn_settings).performClick();
        Activity settings = AppDriver.follow(home, 20000);
        settings.findViewById(R.id.view_settings_item_privacy_policy).performClick();
        Activity page = AppDriver.follow(settings, 20000);

        assertEquals(SupportPageBrowser.class, page.getClass());
        // The settings entry passes a fixed address that is not on the session server.
        assertEquals("https://www.company.example/privacy-policy", page.getIntent().getStringExtra("url"));
        // As in the article browser, the toolbar's home item finishes the screen.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadedPageShowsItsTitleHidesSavingAndOpensInTheBrowser() {
        // Building the url from the session server's base URL makes the page load from the test
        // server.
        String url = session.server.baseUrl() + "/pages/privacy-policy";
        // Launching by intent skips the bootstrap and settings path of the first test.
        Activity page = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SupportPageBrowser.class).putExtra("url", url));
        // Share turning enabled is the sign that the page has loaded.
        assertTrue(AppDriver.waitFor(() -> WebBrowserTest.item(page, R.id.menu_share).isEnabled(), 20000));
        assertTrue(AppDriver.visibleText(page).contains("Privacy policy"));
        // Support pages offer no reading-list save, so the item stays hidden.
        assertFalse(WebBrowserTest.item(page, R.id.add_to_reading_list).isVisible());

        // Selecting share starts another SupportPageBrowser carrying the same url, which the two
        // asserts check.
        page.onOptionsItemSelected(WebBrowserTest.item(page, R.id.menu_share));
        Activity opened = AppDriver.follow(page, 10000);
        assertEquals(SupportPageBrowser.class, opened.getClass());
        assertEquals(url, opened.getIntent().getStringExtra("url"));
    }
}
