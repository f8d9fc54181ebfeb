/*
 * Checks the JWT token flow against the StubServer. The @Before method signs a reader in, closes
 * the screens, asserts that no access token is stored, then restarts the app at HomeActivity. The
 * first test shows that this restart has migrated the session. The others call fetchAccessToken
 * directly: with an expired token it returns a new one and rotates the refresh token, and with a
 * valid token it returns it unchanged. With a refused refresh it returns empty and a 401 appears
 * on the config stream, which the home container shows as the session time-out. userOnServerFor
 * asks the server which user an access token belongs to.
 */
package com.meldabex.insights.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.BootStrapActivity;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.account.TopicsManager;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * JWT tokens: a reader signed in before JWT (user token only) is migrated when the app starts, and the access token is
 * refreshed once expired; a refused refresh shows the session time-out at home. The refresh is run through
 * AuthenticationRepository.fetchAccessToken, which the
 * AuthenticationInterceptor calls only for the production hosts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class TokensTest {

    /**
     * Three dot-separated parts whose middle part is the unpadded URL-safe Base64 of {"exp":1}.
     * That is an expiry one second after the epoch, so the token is long expired.
     */
    private static final String EXPIRED = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString("{\"exp\":1}".getBytes(StandardCharsets.UTF_8)) + ".x";

    @Rule
    public final ReturningUser session = new ReturningUser();
    private AuthenticationRepository tokens;

    /** A reader who signed in before JWT starts the app: the launcher migrates the session to JWT tokens. */
    @Before
    public void readerSignedInBeforeJwtStartsTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        AppDriver.closeAll();
        tokens = AuthenticationRepository.create(app);
        // Sign-in leaves no access token here, which is the state the migration on the next start
        // has to handle.
        assertFalse(tokens.hasAccessToken());

        AppDriver.startApp(HomeActivity.class);
    }

    @After
    public void signOut() {
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    /** The user the server finds for this access token (getUserURL with the JWT as Authorization). */
    private static String userOnServerFor(String accessToken) throws IOException {
        Request request = new Request.Builder().url(FeedConfig.getInstance(MeldaBexApp.getInstance()).getUrl("getUserURL"))
                .header("Authorization", accessToken).build();
        try (Response reply = new OkHttpClient().newCall(request).execute()) {
            return reply.body().string();
        }
    }

    @Test
    public void theStartMigratesTheSessionToJwtTokens() throws IOException {
        assertTrue(tokens.hasAccessToken());
        // After migration, a refresh token is stored as well.
        assertTrue(tokens.getRefreshToken() != null);
        assertFalse(tokens.isAccessTokenExpired());
        assertTrue(userOnServerFor(tokens.getAccessToken()).contains("reader@example.com"));
    }

    @Test
    public void anExpiredAccessTokenIsRefreshed() throws IOException {
        // The old refresh token is kept so the test can show it was replaced.
        String refresh = tokens.getRefreshToken();
        tokens.setAccessToken(EXPIRED);

        Optional<String> fresh = tokens.fetchAccessToken();

        assertTrue(fresh.isPresent());
        assertNotEquals(EXPIRED, fresh.get());
        assertNotEquals(refresh, tokens.getRefreshToken());
        assertTrue(userOnServerFor(fresh.get()).contains("reader@example.com"));
    }

    @Test
    public void aValidTokenIsKeptAndARefusedRefreshTellsTheUserTheSessionTimedOut() {
        assertTrue(AppDriver.waitFor(() -> TopicsManager.getInstance().getTopicsCount() == 3, 20000)); // home's drawer loaded
        String valid = tokens.getAccessToken();
        // A valid, unexpired token is returned as it is.
        assertEquals(Optional.of(valid), tokens.fetchAccessToken());

        tokens.setAccessToken(EXPIRED);
        // The server does not know this refresh token, so it refuses the refresh.
        tokens.setRefreshToken("unknown");
        assertFalse(tokens.fetchAccessToken().isPresent());
        // The refusal shows up as a 401 in the current value of the config stream.
        assertTrue(RuntimeAppCache.getInstance().getConfigStream().getValue().contains("401"));

        // With the toggle on, HomeContainerActivity is the home that starts and shows the session
        // time-out message.
        session.server.setToggle("BottomNavigationToggle", true);
        Activity home = AppDriver.startApp(HomeContainerActivity.class);
        assertTrue(AppDriver.visibleText(home).contains(home.getString(R.string.session_time_out_msg)));
    }
}
