/*
 * Tests signing in through AccountActivity on its SIGN_IN screen, opened over a started
 * HomeActivity, with the StubServer from the ReturningUser rule. Two static helpers open the
 * screen from a caller's intent and submit credentials. Results are checked through the next
 * screen, the user stored in UserManager and the tokens in AuthenticationRepository. The cases are
 * success, the button's input checks, a wrong password, a stopped server, back after a restore in
 * a new process, a user sent to topic selection and reauthentication returning a result to its
 * caller.
 */
package com.meldabex.insights.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sign in from the sign-in screen (AccountActivity with extraScreen SIGN_IN, as the app opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class SignInTest {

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

    /**
     * Works on the caller's intent so extras such as extraReauth are kept; setClass and the
     * SIGN_IN extra are added to that same intent object.
     */
    static Activity signInScreen(Intent intent) {
        return AppDriver.launch(intent.setClass(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("extraScreen", NavScreen.SIGN_IN));
    }

    /**
     * Asserts the button is enabled before clicking, so input the screen rejects fails here rather
     * than as a click that does nothing.
     */
    static void signIn(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.signInEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.signInPassword)).setText(password);
        assertTrue(screen.findViewById(R.id.signInButton).isEnabled());
        screen.findViewById(R.id.signInButton).performClick();
    }

    @Test
    public void readerSignsInReachesHomeAndKeepsTheJwtTokens() {
        Activity screen = signInScreen(new Intent());
        signIn(screen, "reader@example.com", "Passw0rd!");

        assertEquals(HomeActivity.class, AppDriver.follow(screen, 30000).getClass());
        assertEquals("reader@example.com", UserManager.getInstance().getUser(screen).getString("username"));
        AuthenticationRepository tokens = AuthenticationRepository.create(screen);
        assertTrue(tokens.hasAccessToken());
        // A successful sign-in must store a refresh token as well as an access token.
        assertNotNull(tokens.getRefreshToken());
    }

    @Test
    public void signInWaitsForAValidEmailAndAPassword() {
        Activity screen = signInScreen(new Intent());
        View button = screen.findViewById(R.id.signInButton);
        ((EditText) screen.findViewById(R.id.signInEmail)).setText("reader@example");
        ((EditText) screen.findViewById(R.id.signInPassword)).setText("Passw0rd!");
        // An e-mail with no domain suffix keeps the button disabled even with a password; adding
        // the suffix enables it, and clearing the password disables it again.
        assertFalse(button.isEnabled());
        ((EditText) screen.findViewById(R.id.signInEmail)).setText("reader@example.com");
        assertTrue(button.isEnabled());
        ((EditText) screen.findViewById(R.id.signInPassword)).setText("");
        assertFalse(button.isEnabled());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        Activity screen = signInScreen(new Intent());
        signIn(screen, "reader@example.com", "Wr0ngPass");

        String error = "The email address or password you entered is incorrect.";
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(screen).contains(error), 20000));
        assertNull(UserManager.getInstance().getUser(screen));
        // No activity may be started, so the user stays on the sign-in screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noReplyFromTheServerShowsTheSignInError() {
        Activity screen = signInScreen(new Intent());
        // The server is stopped only after the screen has opened, so it is the sign-in request
        // that gets no reply.
        session.server.stop();
        signIn(screen, "reader@example.com", "Passw0rd!");

        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(screen).contains(screen.getString(R.string.login_error)), 20000));
        // The progress indicator must be hidden again after the error.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.signInProgressIndicator).getVisibility());
    }

    @Test
    public void backOnTheSignInScreenRestoredInANewProcessClosesIt() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("extraScreen", NavScreen.SIGN_IN);
        Bundle state = new Bundle();
        // Saves state from a live instance, then builds a separate AccountActivity from the same
        // launch intent with that bundle, as when the activity is restored in a new process; new
        // Intent(launch) gives the first instance its own copy.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(AppDriver.launch(new Intent(launch)), state);
        ActivityController<AccountActivity> restored = Robolectric.buildActivity(AccountActivity.class, launch).setup(state);
        try {
            // Back on the restored screen must finish it; close in finally destroys the controller
            // even if the assertion fails.
            restored.get().onBackPressed();
            assertTrue(restored.get().isFinishing());
        } finally {
            restored.close();
        }
    }

    @Test
    public void aUserWithTooFewTopicsIsSentToTopicSelection() throws Exception {
        // Registers a fresh account by posting straight to the server's register URL, without
        // using the form, so the account exists with too few topics before it signs in.
        String url = FeedConfig.getInstance(MeldaBexApp.getInstance()).getUrl("registerURL");
        String user = "{\"user\":{\"firstname\":\"Nova\",\"lastname\":\"Newcomer\",\"username\":\"nova@example.com\","
                + "\"password\":\"N3wcomer1\",\"confirmPassword\":\"N3wcomer1\"}}";
        try (Response reply = new OkHttpClient().newCall(new Request.Builder().url(url)
                .post(RequestBody.create(user, MediaType.get("application/json"))).build()).execute()) {
            // The register reply must report success before the sign-in is attempted.
            assertTrue(reply.body().string().contains("\"success\":true"));
        }
        Activity screen = signInScreen(new Intent());
        signIn(screen, "nova@example.com", "N3wcomer1");

        // Signing in with that account must lead to topic selection rather than home.
        assertEquals(TopicsActivity.class, AppDriver.follow(screen, 30000).getClass());
    }

    @Test
    public void reauthenticationReturnsToTheCaller() {
        // With extraReauth the screen must finish with RESULT_OK and start no other activity, and
        // the stored user must become the account that signed in.
        Activity screen = signInScreen(new Intent().putExtra("extraReauth", true));
        signIn(screen, "client@example.com", "Cl1ent#2024");

        assertTrue(AppDriver.waitFor(screen::isFinishing, 30000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("client@example.com", UserManager.getInstance().getUser(screen).getString("username"));
    }
}
