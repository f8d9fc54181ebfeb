/*
 * Runs the app under Robolectric with the Adobe Mobile library instrumented, and checks the
 * analytics hits that reach the StubServer. It covers page views and actions with their context
 * data, and the media fields sent when a video plays. Before each test, the driver's
 * newProcessOfReturningUser runs, a sticky connectivity broadcast is sent and a server is started.
 * tracked polls the server's recorded hits for a given pageName or action, skipping the first seen
 * hits, and a test raises seen so later lookups ignore hits from earlier steps. The AndroidPost
 * shadow replaces the library's connection method so that its POST bodies get written on the JVM.
 */
package com.meldabex.insights.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.meldabex.insights.AppDriver;
import com.meldabex.insights.BootStrapActivity;
import com.meldabex.insights.R;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.readinglist.ReadingListActivity;
import com.meldabex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.net.HttpURLConnection;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/** Page states, actions and media events the screens send through Adobe Mobile to the stand-in backend, with the signed-in user's data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TaskStacks.class, AnalyticsTest.AndroidPost.class}, instrumentedPackages = "com.adobe.mobile")
public class AnalyticsTest {

    /** Android's HttpURLConnection writes a POST body as asked; the JVM's one (under Robolectric) also wants doOutput set. */
    @Implements(className = "com.adobe.mobile.RequestHandler")
    public static class AndroidPost {
        /**
         * Calls the library's real requestConnect through the reflector, then enables output on
         * the connection before handing it back.
         */
        @Implementation
        protected static HttpURLConnection requestConnect(String url) {
            HttpURLConnection connection = reflector(Real.class).requestConnect(url);
            connection.setDoOutput(true);
            return connection;
        }

        @ForType(className = "com.adobe.mobile.RequestHandler")
        interface Real {
            @Static @Direct HttpURLConnection requestConnect(String url);
        }
    }

    private StubServer server;
    // The number of leading hits tracked skips. JUnit creates a new instance for each test, so it
    // is 0 and all hits count until a test raises it.
    private int seen;

    @Before
    public void startAtHome() {
        AppDriver.newProcessOfReturningUser();
        // Android hands its sticky connectivity broadcast to the network receiver Adobe Mobile registers (it sends nothing until then)
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        server = StubServer.start(StubServer.settingsPort());
    }

    @After
    public void signOutAndStop() {
        // Activities are closed first, then the user is logged out and the server stopped.
        AppDriver.closeAll();
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /**
     * Context data of the last hit the stand-in received (past the first {@code seen}) whose "pageName" / "action" is {@code name}.
     * Waits up to 45 s: a hit the library failed to send after the previous test's server stopped holds its queue for 30 s.
     */
    private Map<?, ?> tracked(String key, String name) {
        // skip(seen) drops earlier hits, the filter compares the key's JSON value with the name as
        // a JSON string, and reduce keeps the last match. For example, with hits [home0,
        // ReadingList, home0] and seen 1, the third hit is returned.
        Supplier<Optional<JsonObject>> last = () -> server.analyticsHits().stream().skip(seen)
                .filter(h -> new JsonPrimitive(name).equals(h.get(key))).reduce((a, b) -> b);
        // The failure message lists every hit received, so a missing event can be diagnosed.
        assertTrue(key + " " + name + " in " + server.analyticsHits(), AppDriver.waitFor(() -> last.get().isPresent(), 45000));
        // Gson turns contextData into a Map whose JSON strings become Java Strings, which is why
        // values are compared with string literals.
        return new Gson().fromJson(last.get().get().get("contextData"), Map.class);
    }

    @Test
    public void signInFromTheDrawerIsTrackedAndHomeCarriesTheUsersData() {
        Activity home = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        assertEquals("channel", tracked("pageName", "home0").get("channel"));
        // Tapping the drawer header while signed out must send both the register-start action and
        // the login-attempt action.
        home.findViewById(R.id.user_name_header_container).performClick();
        assertEquals("register_start>register>button>global_nav", tracked("action", "event26").get("linkName"));
        assertEquals("yes", tracked("action", "event61").get("loginAttempt"));
        // Marks every hit so far as seen, so that the home0 lookup after sign-in cannot be
        // answered by the home0 sent before it.
        seen = server.analyticsHits().size();

        Activity signIn = AppDriver.follow(home, 20000);
        ((EditText) signIn.findViewById(R.id.signInEmail)).setText("reader@example.com");
        ((EditText) signIn.findViewById(R.id.signInPassword)).setText("Passw0rd!");
        signIn.findViewById(R.id.signInButton).performClick();
        assertEquals(HomeActivity.class, AppDriver.follow(signIn, 30000).getClass());
        // After sign-in, both the login action and the next home page view carry the user's PSID
        // and client status.
        Map<?, ?> login = tracked("action", "event36");
        assertEquals("1001", login.get("PSID"));
        assertEquals("NonClient", login.get("clientStatus"));
        Map<?, ?> page = tracked("pageName", "home0");
        assertEquals("1001", page.get("PSID"));
        assertEquals("8", page.get("jobTitleID"));
        assertEquals("NonClient", page.get("clientStatus"));
        assertEquals("yes", page.get("screenView"));
    }

    @Test
    public void readingListAndContactScreensTrackTheirActions() {
        Activity home = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        AppDriver.signIn("client@example.com", "Cl1ent#2024");
        home.findViewById(R.id.reading_list_container).performClick();
        ReadingListActivity list = (ReadingListActivity) AppDriver.follow(home, 20000);
        // previousPage links the reading list view to the home page shown before it.
        assertEquals("home0", tracked("pageName", "ReadingList").get("previousPage"));
        Map<?, ?> access = tracked("action", "event9");
        assertEquals("yes", access.get("readingListAccess"));
        assertEquals("ReadingList", access.get("eventPageName"));

        // Settings is reached from the reading list, and tapping contact must track both the
        // settings function used and the start of a contact.
        list.findViewById(R.id.btn_settings).performClick();
        Activity settings = AppDriver.follow(list, 20000);
        settings.findViewById(R.id.view_settings_item_contact_meldaBex).performClick();
        AppDriver.follow(settings, 20000);
        assertEquals("Contact Us", tracked("action", "event12").get("settingsFunctionUsed"));
        assertEquals("yes", tracked("action", "event24").get("contactStart"));
    }

    @Test
    public void videoFromTheMultimediaTabOpensAndPlaysAdobeMedia() {
        // The toggle is set before the app launches, so the home screen starts with the multimedia
        // icon this test taps.
        server.setToggle("BottomNavigationToggle", true);
        Activity home = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        home.findViewById(R.id.multimedia_icon_container).performClick();
        // Waits until the video list exists and its first row is bound; before the tab shows,
        // findViewById returns null.
        assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.video_list) != null
                && ((RecyclerView) home.findViewById(R.id.video_list)).findViewHolderForAdapterPosition(0) != null, 20000));
        ((RecyclerView) home.findViewById(R.id.video_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.follow(home, 20000);
        // A media hit is recognised by a.media.name in its context data, and the first such hit is
        // used.
        Supplier<Optional<JsonObject>> media = () -> server.analyticsHits().stream().map(h -> h.getAsJsonObject("contextData"))
                .filter(c -> c.has("a.media.name")).findFirst();
        assertTrue("media hit in " + server.analyticsHits(), AppDriver.waitFor(() -> media.get().isPresent(), 45000));
        Map<?, ?> view = new Gson().fromJson(media.get().get(), Map.class);
        // Media fields arrive as strings and are compared exactly as the library sends them.
        assertEquals("312000", view.get("a.media.length"));
        assertEquals("BrightcoveExoPlayerVideoView", view.get("a.media.playerName"));
        assertEquals("video", view.get("a.media.channel"));
        assertEquals("M:0-25", view.get("a.media.segment"));
        assertEquals("true", view.get("a.media.view"));
    }
}
