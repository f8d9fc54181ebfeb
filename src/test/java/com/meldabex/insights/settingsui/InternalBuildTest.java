/*
 * Covers the Settings entries that appear only when the application is marked debuggable: a
 * feature-toggle list, a log of network calls, the device id and a reset. Before each test the
 * debuggable flag is set on the application's info, and every test then opens Settings from home
 * and, where needed, a sub-screen by its item id. The toggle tests find a switch by matching a
 * row's name text among the rows laid out in the RecyclerView. A flipped toggle is written to
 * preferences at once, but ToggleManager takes it on only when the screen goes back, and the
 * stored value still applies on a later start.
 */
package com.meldabex.insights.settingsui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldabex.ToggleManager;
import com.meldabex.insights.AppDriver;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.onboarding.OnBoardingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** The internal-build block of Settings: feature toggles, network activities, device id and reset. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class InternalBuildTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    @Before
    public void returningUserOfAnInternalBuild() {
        // Set on the application's shared ApplicationInfo before any activity starts, so Settings
        // sees the flag when it is created.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /** Launcher → home → the drawer's settings button. */
    private static Activity settings() {
        Activity home = AppDriver.startApp(HomeActivity.class);
        home.findViewById(R.id.btn_settings).performClick();
        Activity settings = AppDriver.follow(home, 20000);
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    /**
     * Returns whatever activity the click leads to without checking its class; callers assert it
     * where it matters.
     */
    private static Activity open(Activity settings, int item) {
        settings.findViewById(item).performClick();
        return AppDriver.follow(settings, 20000);
    }

    /**
     * Only searches rows that are laid out, so a toggle scrolled out of view throws AssertionError
     * even though the list holds it. contentEquals is used because getText returns a CharSequence.
     */
    private static Switch toggleSwitch(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText())) {
                return list.getChildAt(i).findViewById(R.id.value);
            }
        }
        throw new AssertionError("no toggle " + name);
    }

    @Test
    public void togglesScreenListsTheConfigsTogglesAndAppliesAChangeOnBack() {
        Activity toggles = open(settings(), R.id.view_settings_item_toggles);
        assertEquals(ToggleSettingsActivity.class, toggles.getClass());
        RecyclerView list = toggles.findViewById(R.id.toggles_list);
        // Waits until three rows are laid out, which includes the two toggles looked up by name
        // below.
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 3, 5000));
        assertTrue(toggleSwitch(list, "JWTAuthenticationToggle").isChecked());
        Switch n01 = toggleSwitch(list, "N01");
        assertFalse(n01.isChecked());

        n01.performClick();
        // The click stores the value right away, yet ToggleManager still reports the old value;
        // the back press is what applies it.
        assertTrue(toggles.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).getBoolean("N01", false));
        assertFalse(ToggleManager.getInstance().isEnabled("N01"));
        toggles.onBackPressed();
        assertTrue(ToggleManager.getInstance().isEnabled("N01"));
    }

    @Test
    public void toggleOverrideWinsOverTheConfigOnTheNextStart() {
        Activity toggles = open(settings(), R.id.view_settings_item_toggles);
        RecyclerView list = toggles.findViewById(R.id.toggles_list);
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 3, 5000));
        toggleSwitch(list, "N01").performClick();
        toggles.onBackPressed();

        // The new config turns the other toggle off on the next start. It follows that config,
        // while N01 keeps the stored override.
        session.server.setToggle("JWTAuthenticationToggle", false);
        AppDriver.startApp(HomeActivity.class);
        assertFalse(ToggleManager.getInstance().isEnabled("JWTAuthenticationToggle"));
        assertTrue(ToggleManager.getInstance().isEnabled("N01"));
    }

    @Test
    public void aFlippedToggleKeepsItsStateWhenItsRowScrollsAwayAndBack() {
        // Thirty extra off toggles make the list longer than the screen, so rows are recycled
        // while scrolling.
        for (int i = 10; i < 40; i++) {
            session.server.setToggle("T" + i, false);
        }
        Activity toggles = open(settings(), R.id.view_settings_item_toggles);
        RecyclerView list = toggles.findViewById(R.id.toggles_list);
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 0, 5000));
        toggleSwitch(list, "N01").performClick(); // off to on; its row is then reused for toggles that are off

        list.scrollToPosition(32);
        // Pauses to let layout settle after the scroll. The position is past the first screen, so
        // N01's row leaves view and its view can be rebound to an off toggle.
        AppDriver.waitFor(() -> false, 200);
        list.scrollToPosition(0);
        AppDriver.waitFor(() -> false, 200);
        // Shows the checked state is bound from the stored value, not left over from whichever
        // toggle last used the view.
        assertTrue(toggleSwitch(list, "N01").isChecked());
        assertTrue(toggles.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).getBoolean("N01", false));
    }

    @Test
    public void networkActivitiesListTheRecordedCalls() {
        Activity settings = settings();
        settings.findViewById(R.id.view_settings_item_network_activities).performClick();
        // Expected log entry: method, the fake server's base URL and the config path, which the
        // app requests during start-up.
        String config = "GET " + session.server.baseUrl() + "/config?app=android";
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(settings).contains(config), 5000));
    }

    @Test
    public void deviceIdScreenShowsTheDeviceId() {
        Activity deviceId = open(settings(), R.id.view_settings_item_device_id);
        assertEquals(DeviceIDActivity.class, deviceId.getClass());
        assertEquals(MeldaBexApp.getInstance().getAppDeviceId(),
                ((TextView) deviceId.findViewById(R.id.textview_device_id)).getText().toString());
    }

    @Test
    public void resetClearsTheDataAndStartsTheAppAgain() {
        Activity settings = settings();
        ((Switch) settings.findViewById(R.id.switch_automatic_downloads)).performClick();
        assertTrue(settings.getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE).contains("settings_automatic_downloads"));

        Activity restarted = open(settings, R.id.view_settings_item_reset_app);
        // Reset kills the process, which Robolectric records rather than performing, clears the
        // preferences, and starts the app again at onboarding as on a first run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(settings.getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE).contains("settings_automatic_downloads"));
        assertEquals(OnBoardingActivity.class, restarted.getClass());
    }
}
