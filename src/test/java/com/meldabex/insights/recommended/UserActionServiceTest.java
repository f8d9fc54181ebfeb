/*
 * Checks how UserActionService handles save, unsave and read actions, with SystemServices shadowed
 * so that act() can run the queued service at once. Connectivity is switched off through the
 * shadow ConnectivityManager and later restored with the network captured at start-up. While
 * offline, actions are kept as a JSON array under storedActivity in the app's preferences, which
 * stored() reads back. The tests compare that array and the stub server's reading list for the
 * reader.
 */
package com.meldabex.insights.recommended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.BootStrapActivity;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.SystemServices;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.data.UserAction;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Save/unsave and read actions: sent to the server when online, kept in the preferences while offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SystemServices.class, TaskStacks.class})
public class UserActionServiceTest {
    private static final String CFO_GUIDE = "{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D40001}";
    private static final String DECARBONIZING = "{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D40004}";
    private static final String DIGITAL_HEALTH = "{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D40007}";
    private static final String GRID = "{4A9E1F30-5B6C-4D7E-8F90-A1B2C3D40008}";

    @Rule
    public final ReturningUser session = new ReturningUser();
    private Context app;
    private NetworkInfo network;

    @Before
    public void startApp() {
        AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        app = RuntimeEnvironment.getApplication();
        // Kept so the first test can restore the same network after going offline.
        network = connectivity().getActiveNetworkInfo();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The actions kept for later, as JSON. */
    private JSONArray stored() throws Exception {
        // Returns null when no action is kept, which the tests use to confirm the kept actions
        // were cleared.
        String json = app.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).getString("storedActivity", null);
        return json == null ? null : new JSONArray(json);
    }

    private void act(String articleId, UserAction action) {
        UserActionService.enqueueAction(app, articleId, action);
        // Runs the service started by enqueueAction right away, so its effect can be checked when
        // act returns.
        SystemServices.runStartedServices();
    }

    @Test
    public void savesAndUnsavesAreSentWhenOnlineAndKeptWhileOfflineUntilTheNextOnlineAction() throws Exception {
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        act(CFO_GUIDE, UserAction.ADDED_TO_READING_LIST);
        // The reader's server list starts with the decarbonizing and digital-health articles, and
        // the save appends the guide.
        AppDriver.waitFor(() -> session.server.readingList("reader@example.com").contains(CFO_GUIDE), 10000);
        assertEquals(Arrays.asList(DECARBONIZING, DIGITAL_HEALTH, CFO_GUIDE), session.server.readingList("reader@example.com"));

        shadowOf(connectivity()).setActiveNetworkInfo(null);
        // Offline, the save and the delete are both kept as two entries, and the server list stays
        // unchanged.
        act(GRID, UserAction.ADDED_TO_READING_LIST);
        act(DECARBONIZING, UserAction.DELETE_FROM_READING_LIST);
        assertEquals(2, stored().length());
        assertEquals(Arrays.asList(DECARBONIZING, DIGITAL_HEALTH, CFO_GUIDE), session.server.readingList("reader@example.com"));

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Back online, this delete goes out together with the two kept actions: the guide and
        // decarbonizing articles leave, the grid article joins, and the kept array is removed.
        act(CFO_GUIDE, UserAction.DELETE_FROM_READING_LIST);
        AppDriver.waitFor(() -> !session.server.readingList("reader@example.com").contains(CFO_GUIDE), 10000);
        assertEquals(Arrays.asList(DIGITAL_HEALTH, GRID), session.server.readingList("reader@example.com"));
        assertNull(stored());
    }

    @Test
    public void offlineReadsAreKeptAsOfflineReadsAndASignedOutDeleteIsNotKept() throws Exception {
        // No sign-in here: the offline read is kept and changed to ARTICLE_READ_OFFLINE, but the
        // signed-out delete is not kept, which leaves one entry.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        act(CFO_GUIDE, UserAction.ARTICLE_READ);
        act(DECARBONIZING, UserAction.DELETE_FROM_READING_LIST);

        JSONArray kept = stored();
        assertEquals(1, kept.length());
        assertEquals(CFO_GUIDE, kept.getJSONObject(0).getString("articleId"));
        assertEquals(UserAction.ARTICLE_READ_OFFLINE.getValue(), kept.getJSONObject(0).getInt("action"));
    }
}
