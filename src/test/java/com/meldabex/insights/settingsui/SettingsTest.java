/*
 * Checks what a release-build user finds in Settings and where each item leads. Before each test
 * the debuggable flag is cleared, so the internal items stay hidden, and after it the user is
 * signed out. The app starts through the bootstrap activity, as from the launcher; whether home is
 * HomeActivity or HomeContainerActivity depends on the bottom-navigation toggle in the server
 * config. Most tests then take the drawer route, which asserts HomeActivity. Each step follows to
 * the next activity and asserts its class, and some tests sign in first to see the signed-in
 * items.
 */
package com.meldabex.insights.settingsui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.BootStrapActivity;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.TopicsActivity;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.browser.support.SupportPageBrowser;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;
import com.urbanairship.UAirship;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/** Settings in a release build, as a user reaches it from home, and what its items do. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class SettingsTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    @Before
    public void returningUserOfAReleaseBuild() {
        // Clears only the debuggable bit and keeps the other flags, undoing what InternalBuildTest
        // sets.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @After
    public void signOut() {
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    private static Activity home() {
        // Starts from bootstrap like the launcher and waits longer than other steps, since
        // start-up passes through bootstrap before reaching home.
        return AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
    }

    /**
     * Only valid without bottom navigation: the class check fails when home is the container
     * activity.
     */
    private static Activity settingsFromDrawer(Activity home) {
        assertEquals(HomeActivity.class, home.getClass());
        home.findViewById(R.id.btn_settings).performClick();
        Activity settings = AppDriver.follow(home, 20000);
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    private static Activity next(Activity from) {
        return AppDriver.follow(from, 20000);
    }

    @Test
    public void drawerSettingsButtonOpensSettings() {
        Activity settings = settingsFromDrawer(home());
        String shown = AppDriver.visibleText(settings);
        // Passing the visible text as the message makes a failure print everything on screen.
        assertTrue(shown, shown.contains(settings.getString(R.string.settings_signIn_text)));
        assertTrue(shown, shown.contains(settings.getString(R.string.settings_automatic_downloads)));
        assertTrue(shown, shown.contains(settings.getString(R.string.settings_contact_text)));
    }

    @Test
    public void profileButtonOpensSettingsUnderBottomNavigation() {
        // Set before home() so the start-up config already carries the toggle and home opens as
        // the container activity.
        session.server.setToggle("BottomNavigationToggle", true);
        Activity home = home();
        assertEquals(HomeContainerActivity.class, home.getClass());
        home.findViewById(R.id.profile_iv).performClick();
        Activity settings = next(home);
        assertEquals(SettingsActivity.class, settings.getClass());
        assertTrue(settings.findViewById(R.id.back_btn).isShown());
        assertTrue(settings.findViewById(R.id.view_settings_sign_in_out).isShown());
    }

    @Test
    public void legalLinksOpenTheSupportPagesWithTheirUrls() {
        Activity settings = settingsFromDrawer(home());
        // LinkedHashMap keeps insertion order, so the items are clicked in a fixed order, each
        // followed from settings.
        Map<Integer, String> links = new LinkedHashMap<>();
        links.put(R.id.view_settings_item_about, "https://www.company.example/about-us/overview");
        links.put(R.id.view_settings_item_privacy_policy, "https://www.company.example/privacy-policy");
        links.put(R.id.view_settings_item_termsofuse, "https://www.company.example/terms-of-use");
        links.put(R.id.view_settings_item_accessibility, "https://www.company.example/accessibility-statement");
        for (Map.Entry<Integer, String> link : links.entrySet()) {
            settings.findViewById(link.getKey()).performClick();
            Activity page = next(settings);
            assertEquals(SupportPageBrowser.class, page.getClass());
            assertEquals(link.getValue(), page.getIntent().getStringExtra("url"));
        }
    }

    @Test
    public void automaticDownloadsSwitchWritesItsPref() {
        Activity settings = settingsFromDrawer(home());
        Switch downloads = settings.findViewById(R.id.switch_automatic_downloads);
        // The switch starts checked. Each getBoolean default is the opposite of the expected
        // value, so a missing key fails the assertion.
        assertTrue(downloads.isChecked());
        downloads.performClick();
        assertFalse(settings.getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE)
                .getBoolean("settings_automatic_downloads", true));
        downloads.performClick();
        assertTrue(settings.getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE)
                .getBoolean("settings_automatic_downloads", false));
    }

    @Test
    public void pushSwitchTurnsNotificationsOnAndOff() {
        Activity settings = settingsFromDrawer(home());
        Switch push = settings.findViewById(R.id.settings_push_switch);
        // Compares with the push manager's current value instead of a fixed one, so the test holds
        // whatever the default is.
        boolean before = UAirship.shared().getPushManager().getUserNotificationsEnabled();
        assertEquals(before, push.isChecked());
        push.performClick();
        assertEquals(!before, UAirship.shared().getPushManager().getUserNotificationsEnabled());
        push.performClick();
        assertEquals(before, UAirship.shared().getPushManager().getUserNotificationsEnabled());
    }

    @Test
    public void signInOpensTheSignInScreenWhichSignsIn() {
        Activity settings = settingsFromDrawer(home());
        settings.findViewById(R.id.view_settings_sign_in_out).performClick();
        Activity account = next(settings);
        assertEquals(AccountActivity.class, account.getClass());
        ((TextView) account.findViewById(R.id.signInEmail)).setText("reader@example.com");
        ((TextView) account.findViewById(R.id.signInPassword)).setText("Passw0rd!");
        View signIn = account.findViewById(R.id.signInButton);
        // The sign-in button is enabled once both fields hold text.
        assertTrue(signIn.isEnabled());
        signIn.performClick();
        // Sign-in completes asynchronously, so the test waits until a user is stored before
        // reading its username.
        assertTrue(AppDriver.waitFor(() -> UserManager.getInstance().getUser(account) != null, 20000));
        assertEquals("reader@example.com", UserManager.getInstance().getUser(account).getString("username"));
    }

    @Test
    public void signOutAsksThenSignsOutAndGoesHome() {
        Activity home = home();
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        Activity settings = settingsFromDrawer(home);
        TextView signOut = settings.findViewById(R.id.view_settings_sign_in_out);
        assertEquals(settings.getString(R.string.sign_out_text), signOut.getText().toString());
        signOut.performClick();
        FragmentManager fragments = ((FragmentActivity) settings).getSupportFragmentManager();
        // The dialog is looked up by tag once it is attached; the next assertion shows that
        // opening it has not yet signed the user out.
        assertTrue(AppDriver.waitFor(() -> fragments.findFragmentByTag("signOutDialog") != null, 5000));
        assertNotNull(UserManager.getInstance().getUser(settings));
        fragments.findFragmentByTag("signOutDialog").getView().findViewById(R.id.dialog_ok_button).performClick();
        assertNull(UserManager.getInstance().getUser(settings));
        // Only confirming in the dialog clears the user and returns to home.
        assertEquals(HomeActivity.class, next(settings).getClass());
    }

    @Test
    public void editAccountAndEditTopicsOpenTheirScreens() {
        Activity home = home();
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        Activity settings = settingsFromDrawer(home);
        settings.findViewById(R.id.settings_edit_account).performClick();
        Activity account = next(settings);
        assertEquals(AccountActivity.class, account.getClass());
        // Edit account opens AccountActivity with the fragment tagged "fragRegister" visible.
        assertTrue(((FragmentActivity) account).getSupportFragmentManager().findFragmentByTag("fragRegister").isVisible());
        // Settings is still used as the starting point here, so this follows what its second click
        // opens.
        settings.findViewById(R.id.settings_edit_topics).performClick();
        assertEquals(TopicsActivity.class, next(settings).getClass());
    }

    @Test
    public void buildInfoShowsTheAppVersion() throws Exception {
        Activity settings = settingsFromDrawer(home());
        // The expected label is built from the installed package's versionName, so the test holds
        // for any version.
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals("Version " + version, ((TextView) settings.findViewById(R.id.textview_settings_build_info)).getText().toString());
    }

    @Test
    public void releaseBuildHidesTheInternalItems() {
        Activity settings = settingsFromDrawer(home());
        // isShown is false when a view or any parent is hidden, so each internal item stays out of
        // sight in a release build.
        assertFalse(settings.findViewById(R.id.view_settings_item_toggles).isShown());
        assertFalse(settings.findViewById(R.id.view_settings_item_network_activities).isShown());
        assertFalse(settings.findViewById(R.id.view_settings_item_device_id).isShown());
        assertFalse(settings.findViewById(R.id.view_settings_item_reset_app).isShown());
    }
}
