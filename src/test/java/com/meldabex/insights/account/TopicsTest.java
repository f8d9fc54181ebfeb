/*
 * Exercises the topics editor against the stub server in two ways. One test has a signed-in user
 * tap an unsubscribed topic and save, then checks the change in the server's subscription list.
 * The other opens the editor in initial-setup mode and checks that saving stays disabled until
 * enough topics are picked, and that a save then leads home. The ReturningUser rule provides the
 * session, the @Before method starts the app at HomeActivity, and the @After method logs out.
 * subscribedOnServer reads the server directly, using the app's own token headers, and topic
 * scrolls the list row by row to find a tile.
 */
package com.meldabex.insights.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Edit topics (TopicsActivity as settings and the drawer open it, or with extraInitSetup after registration). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class TopicsTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    @Before
    public void startAppAtHome() {
        AppDriver.startApp(HomeActivity.class);
    }

    @After
    public void signOut() {
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    /** The server's list of the signed-in user's topics (only the subscribed ones). */
    private static String subscribedOnServer() throws IOException {
        // The URL comes from the app's FeedConfig, so the query reaches the same server the app
        // talks to.
        Request.Builder request = new Request.Builder().url(FeedConfig.getInstance(MeldaBexApp.getInstance()).getUrl("getUserNavPreferencesURL"));
        // Copies every entry of the user's token header map onto the request, so the server
        // identifies the same user as the app does.
        UserManager.getInstance().getUserTokenHeader(RuntimeEnvironment.getApplication()).forEach(request::header);
        // try-with-resources closes the response after its body has been read as a string.
        try (Response reply = new OkHttpClient().newCall(request.build()).execute()) {
            return reply.body().string();
        }
    }

    /** The topic's tile title, scrolled into view as the user would. */
    private static View topic(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.topicsList);
        ArrayList<View> found = new ArrayList<>();
        // A RecyclerView binds only rows near the visible ones, so the loop scrolls one position
        // at a time and stops at the first match. A name found in no row leaves the list empty,
        // and get(0) then throws and fails the test.
        for (int i = 0; found.isEmpty() && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // A 100 ms pause lets the newly scrolled-to row be laid out and bound before it is
            // searched.
            AppDriver.waitFor(() -> false, 100);
            // Android matches views whose text contains the name, ignoring case, so a longer title
            // that includes the name would also be found.
            list.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        }
        return found.get(0);
    }

    private static Activity topicsScreen(Intent intent) {
        // setClass points the caller's intent at TopicsActivity and keeps any extras the caller
        // put on it.
        Activity screen = AppDriver.launch(intent.setClass(RuntimeEnvironment.getApplication(), TopicsActivity.class));
        // The screen counts as loaded once the topic "Banking" is visible, waiting up to 20 s.
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(screen).contains("Banking"), 20000));
        return screen;
    }

    @Test
    public void aTappedTopicIsSavedOnTheServer() throws IOException {
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        // This precondition makes the later contains check prove that the save reached the server.
        assertFalse(subscribedOnServer().contains("Banking"));
        Activity screen = topicsScreen(new Intent());

        // Selection is read from the tile views themselves. Strategy starts selected for this user
        // and Banking does not.
        assertTrue(topic(screen, "Strategy").isSelected());
        assertFalse(topic(screen, "Banking").isSelected());
        assertTrue(AppDriver.tapText(screen, "Banking"));
        assertTrue(topic(screen, "Banking").isSelected());
        screen.findViewById(R.id.topicsSaveButton).performClick();

        // The screen finishing marks the end of the save, so the server is queried only after
        // that.
        assertTrue(AppDriver.waitFor(screen::isFinishing, 20000));
        assertTrue(subscribedOnServer().contains("Banking"));
        // The count of 4 includes Banking together with the topics the user already had.
        assertEquals(4, TopicsManager.getInstance().getTopicsCount());
    }

    @Test
    public void initialSetupSavesOnlyFromTheMinimumThenGoesHome() throws IOException {
        // The account is registered with a JSON POST straight to the server's register URL, not
        // through the app's form.
        String url = FeedConfig.getInstance(MeldaBexApp.getInstance()).getUrl("registerURL");
        String user = "{\"user\":{\"firstname\":\"Nova\",\"lastname\":\"Newcomer\",\"username\":\"nova@example.com\","
                + "\"password\":\"N3wcomer1\",\"confirmPassword\":\"N3wcomer1\"}}";
        try (Response reply = new OkHttpClient().newCall(new Request.Builder().url(url)
                .post(RequestBody.create(user, MediaType.get("application/json"))).build()).execute()) {
            // Stops the test early if the server refuses the registration.
            assertTrue(reply.isSuccessful());
        }
        AppDriver.signIn("nova@example.com", "N3wcomer1");
        // extraInitSetup set to true opens the editor in its initial-setup mode.
        Activity screen = topicsScreen(new Intent().putExtra("extraInitSetup", true));

        AppDriver.tapText(screen, "Banking");
        AppDriver.tapText(screen, "Healthcare");
        AppDriver.waitFor(() -> false, 300);
        // With two topics picked, saving is still disabled. The 300 ms pauses let the button state
        // update after each tap.
        assertFalse(screen.findViewById(R.id.topicsSaveButton).isEnabled());
        AppDriver.tapText(screen, "Energy");
        AppDriver.waitFor(() -> false, 300);
        // Picking a third topic enables saving, so this test pins the minimum at three picks.
        assertTrue(screen.findViewById(R.id.topicsSaveButton).isEnabled());
        screen.findViewById(R.id.topicsSaveButton).performClick();

        // In initial setup, saving goes on to HomeActivity instead of only closing the editor.
        assertEquals(HomeActivity.class, AppDriver.follow(screen, 30000).getClass());
        String saved = subscribedOnServer();
        assertTrue(saved.contains("Banking") && saved.contains("Healthcare") && saved.contains("Energy"));
    }
}
