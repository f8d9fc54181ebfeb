/*
 * Keeps the user's auth tokens and password in a key-value preference store and renews the access
 * token against the user service when needed. create builds the store, an AuthClient from
 * ApiClient and FeedConfig, and the other collaborators; the setters and getters read and write
 * fixed keys. refreshAccessToken returns the stored tokens unchanged unless AuthToken reports the
 * access token as expiring soon, in which case it calls the token endpoint. fetchAccessToken runs
 * that request under a shared lock, saves the result and returns the current access token, or an
 * empty Optional on any failure.
 */
package com.meldabex.insights.auth;

import android.content.Context;

import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.analytics.CrashAnalytics;
import com.meldabex.insights.api.ApiClient;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.homenew.SecretProvider;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import java.util.Optional;
import com.meldabex.insights.tools.StringUtils;
import com.meldabex.insights.util.Log;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationRepository {
    private ISecureSharedPreference preferences;
    private AuthClient authClient;
    private FeedConfig config;
    private SecretProvider secretProvider;
    private CrashAnalytics crashAnalytics;
    /**
     * Static, so it serializes refreshes across all instances of this class.
     */
    private static final Object lock = new Object();


    public static synchronized AuthenticationRepository create(Context context) {
        FeedConfig config = FeedConfig.getInstance((MeldaBexApp) context.getApplicationContext());
        ApiClient apiClient = ApiClient.create(config);
        AuthClient authClient = apiClient.createService(AuthClient.class);
        ISecureSharedPreference preferences =
                SecureSharedPreference.createEncrypted("auth_shared_pref", context).orElse(LocalStore.InstanceHolder.instance);
        return new AuthenticationRepository(preferences, authClient, config, new SecretProvider(),
                new CrashAnalytics());
    }

    /**
     * Package-private; takes every collaborator ready-made, unlike create.
     */
    AuthenticationRepository(ISecureSharedPreference preferences,
                             AuthClient authClient,
                             FeedConfig config,
                             SecretProvider secretProvider,
                             CrashAnalytics crashAnalytics) {
        this.preferences = preferences;
        this.authClient = authClient;
        this.config = config;
        this.secretProvider = secretProvider;
        this.crashAnalytics = crashAnalytics;
    }

    public void clearTokens() {
        // Stores null under both keys rather than removing them.
        setAccessToken(null);
        setRefreshToken(null);
    }

    public void saveTokens(RefreshTokenResponse refreshTokenResponse) {
        String accessToken = refreshTokenResponse.getAccessToken();
        String refreshToken = refreshTokenResponse.getRefreshToken();
        // Both tokens must be non-empty, otherwise neither is written, so a partial response never
        // pairs a new access token with an old refresh token.
        if(!StringUtils.isEmpty(accessToken) && !StringUtils.isEmpty(refreshToken)) {
            setAccessToken(accessToken);
            setRefreshToken(refreshToken);
        }
    }

    public void saveTokens(BodyResponseWrapper responseWrapper) {
        String accessToken = responseWrapper.getHeader("access_token");
        String refreshToken = responseWrapper.getHeader("refresh_token");
        if(!StringUtils.isEmpty(accessToken) && !StringUtils.isEmpty(refreshToken)) {
            setAccessToken(accessToken);
            setRefreshToken(refreshToken);
        }
    }

    public void setAccessToken(String accessToken) {
        preferences.putString("AUTH_ACCESS_TOKEN", accessToken);
    }

    public String getAccessToken() {
        return preferences.getString("AUTH_ACCESS_TOKEN");
    }

    public void setRefreshToken(String refreshToken) {
        preferences.putString("AUTH_REFRESH_TOKEN", refreshToken);
    }

    public String getRefreshToken() {
        return preferences.getString("AUTH_REFRESH_TOKEN");
    }

    public void setPassword(String password) {
        preferences.putString("USER_PASSWORD", password);
    }

    public String getPassword() {
        return preferences.getString("USER_PASSWORD");
    }

    public boolean hasAccessToken() {
        return !StringUtils.isEmpty(preferences.getString("AUTH_ACCESS_TOKEN"));
    }

    public boolean isAccessTokenExpired() {
        return new AuthToken(getAccessToken()).isExpiringSoon();
    }

    public Observable<RefreshTokenResponse> refreshAccessToken() {
        if (!isAccessTokenExpired()) {
            return Observable.just(
                    new RefreshTokenResponse(getAccessToken(), getRefreshToken()));
        }

        Log.debug("AuthenticationRepository", "Refreshing access token...");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("client_id", secretProvider.getIdpClientId());
        headers.put("access_token", getAccessToken());
        String authURL = config.getUserServiceUrl("/v2/auth/token");
        return authClient.refreshToken(
                headers,
                authURL,
                secretProvider.getIdpClientName(),
                "refresh_token",
                getRefreshToken()
        ).retry(2L);
    }

    public Optional<String> fetchAccessToken() {
        // Only one thread refreshes the tokens at a time.
        synchronized (lock) {
            try {
                // blockingFirst waits for the first response; if it errors, or getAccessToken
                // returns null so that Optional.of throws, the catch logs the exception, passes
                // its message to RuntimeAppCache and returns empty.
                saveTokens(refreshAccessToken().blockingFirst());
                return Optional.of(getAccessToken());
            } catch (Exception e) {
                crashAnalytics.logException(e);
                RuntimeAppCache.getInstance().pushConfig(e.getMessage());
                return Optional.empty();
            }
        }
    }

    /**
     * In-memory fallback backed by a plain HashMap; shared through InstanceHolder, which creates
     * it on first use.
     */
    static class LocalStore implements ISecureSharedPreference {
        private Map<String, String> store = new HashMap<>();

        @Override
        public String getString(String key) {
            return store.get(key);
        }

        @Override
        public void putString(String key, String value) {
            store.put(key, value);
        }

        private static class InstanceHolder {
            private static final LocalStore instance = new LocalStore();
        }
    }
}
