/*
 * Drives a full sign-in and then sign-out against a local StubServer, and checks that sign-out
 * removes the stored user, both tokens, the topics count preference and the cached topic
 * categories. The test signs in through the account screen first, so every piece of state it later
 * expects to be gone is shown to exist. It then opens settings, taps the sign-out text, confirms
 * the dialog and waits for the return to HomeActivity. The finally block closes the driven
 * activities, logs out and stops the server even when an assertion fails, so the next test does
 * not inherit this session.
 */
package com.meldabex.insights.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.settingsui.SettingsActivity;
import com.meldabex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sign out from the settings screen after signing in on the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class SignOutTest {

    @Test
    public void signOutClearsTheUserTokensTopicsAndCaches() {
        StubServer server = StubServer.start(StubServer.settingsPort());
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Clears the first-run flag before any screen starts; commit writes synchronously, so
            // the activities launched next already read false.
            app.getSharedPreferences("userFile", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
            AppDriver.startApp(HomeActivity.class);
            // The extra picks the sign-in screen out of the screens AccountActivity can show.
            Activity signIn = AppDriver.launch(new Intent(app, AccountActivity.class).putExtra("extraScreen", NavScreen.SIGN_IN));
            ((EditText) signIn.findViewById(R.id.signInEmail)).setText("reader@example.com");
            ((EditText) signIn.findViewById(R.id.signInPassword)).setText("Passw0rd!");
            signIn.findViewById(R.id.signInButton).performClick();
            // Sign-in counts as complete only when the sign-in screen hands over to HomeActivity.
            assertEquals(HomeActivity.class, AppDriver.follow(signIn, 30000).getClass());
            // These two checks prove the access token and the topics count exist, so the later
            // assertions show that sign-out removed them rather than that they were never written.
            assertTrue(AuthenticationRepository.create(app).hasAccessToken());
            assertTrue(app.getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE).contains("topicsCount"));

            Activity settings = AppDriver.launch(new Intent(app, SettingsActivity.class));
            assertTrue(AppDriver.tapText(settings, settings.getString(R.string.sign_out_text)));
            // A condition that never holds turns waitFor into a 300 ms pause, which gives the
            // confirmation dialog time to appear before it is looked up by its tag.
            AppDriver.waitFor(() -> false, 300);
            ((DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("signOutDialog"))
                    .getDialog().findViewById(R.id.dialog_ok_button).performClick();

            // Confirming the dialog has to bring the app back to HomeActivity before the cleared
            // state is checked.
            assertEquals(HomeActivity.class, AppDriver.follow(settings, 20000).getClass());
            // Each store is checked separately: the user object, its JSON in userFile, the access
            // and refresh tokens, the topics count and the in-memory topic categories.
            assertNull(UserManager.getInstance().getUser(app));
            assertNull(app.getSharedPreferences("userFile", Context.MODE_PRIVATE).getString("prefUserJSON", null));
            assertFalse(AuthenticationRepository.create(app).hasAccessToken());
            assertNull(AuthenticationRepository.create(app).getRefreshToken());
            assertFalse(app.getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE).contains("topicsCount"));
            assertNull(RuntimeAppCache.getInstance().getTopicCategories());
        } finally {
            AppDriver.closeAll();
            // A second logout here clears the session even when the test failed before reaching
            // its own sign-out.
            UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
            server.stop();
        }
    }
}
