/*
 * Runs queued background work that refreshes a feed configuration and its auth token. onHandleWork
 * dispatches on the intent action. The config action downloads and saves the config feed when
 * there is no config, nothing stored, or it is stale, then refreshes the token and reports the
 * outcome as a broadcast and through an optional ResultReceiver. The token action only refreshes
 * the token, and only once the config reports it expired. Both paths read and write the FeedConfig
 * instance obtained through the application.
 */
package com.meldabex.insights;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.core.app.JobIntentService;

import com.meldabex.insights.http.utils.NetworkTools;
import com.meldabex.insights.util.Log;

import org.json.JSONException;

public class FeedUpdateService extends JobIntentService {

    private static final String TAG = FeedUpdateService.class.getSimpleName();
    
    /**
     * These action and extra names are built from FeedConfig's canonical name, not this class's,
     * so senders and listeners must use these constants rather than rebuilding the strings.
     */
    public static final String UPDATE_FEED_CONFIG_ACTION = FeedConfig.class.getCanonicalName() + ".UPDATE_FEED_CONFIG";
    public static final String UPDATE_FEED_CONFIG_RESULT_ACTION = FeedConfig.class.getCanonicalName() + ".UPDATE_FEED_CONFIG_RESULT";
    public static final String EXTRA_UPDATE_FEED_CONFIG_RESULT = FeedConfig.class.getCanonicalName() + ".EXTRA_UPDATE_FEED_CONFIG_RESULT";

    /**
     * Device id can be passed as an extra
     */
    public static final String EXTRA_UPDATE_FEED_DEVICE_ID = FeedConfig.class.getCanonicalName() + ".EXTRA_UPDATE_FEED_DEVICE_ID";
    
    public static final String UPDATE_TOKEN_ACTION = FeedConfig.class.getCanonicalName() + ".UPDATE_TOKEN";

    @Override
    protected void onHandleWork(Intent intent) {
        Log.debug(TAG, "onHandleIntent()");
        if (intent != null) {
            final String action = intent.getAction();
            if (UPDATE_FEED_CONFIG_ACTION.equals(action)) {
                Log.debug(TAG, "handleUpdateFeedConfig()");
                // The receiver is optional; every send below checks it for null first.
                ResultReceiver resultReceiver = intent.getParcelableExtra("resultReceiver");

                FeedConfig config = FeedConfig.getInstance((MeldaBexApp) getApplication());
                // A fetch happens only if the instance is missing, holds no config, or is not
                // fresh; otherwise result code 1 is reported without any network call.
                if (config == null || !config.hasConfig() || !config.isConfigFresh()) {
                    boolean configSaved = false;
                    try {
                        // With no instance yet, one is built from the stored config URL and handed
                        // to the application before the feed is fetched.
                        if (config == null) {
                            config = loadFeedConfig();
                        }

                        if (config != null) {
                            final String deviceId = intent.getStringExtra(EXTRA_UPDATE_FEED_DEVICE_ID);
                            final Context context = getApplicationContext();
                            final String fullConfigUrl = config.getFullConfigUrl();
                            final String configFeed = NetworkTools.fetchWithRetry(fullConfigUrl, context);
                            if (configFeed != null) {
                                // configSaved follows saveConfig's return, but the token refresh
                                // runs either way; a JSONException from either call lands in the
                                // catch and makes the result code 2.
                                configSaved = config.saveConfig(configFeed);
                                // Refresh the auth token with the new config.
                                updateToken(config, deviceId);
                            } else {
                                // A null download leaves configSaved false, so listeners get code
                                // 2.
                                Log.error(TAG, "Could not download config feed - null");
                            }
                        }
                    } catch (NetworkTools.NetworkConnectionException e) {
                        // NetworkConnectionException is not declared by updateToken, so it is
                        // unchecked, yet it is caught here like a failed download.
                        configSaved = false;
                        Log.error(TAG, "Could not download config feed", e);
                    } catch (JSONException e) {
                        configSaved = false;
                        Log.error(TAG, "Could not parse config feed", e);
                    }
                    
                    // Only codes 0 or 2 reach this broadcast; the receiver gets the same code.
                    Intent broadcast = new Intent(UPDATE_FEED_CONFIG_RESULT_ACTION);
                    if (configSaved) {
                        // 0: config updated
                        broadcast.putExtra(EXTRA_UPDATE_FEED_CONFIG_RESULT, 0);
                        sendBroadcast(broadcast);
                        
                        if (resultReceiver != null) {
                            resultReceiver.send(0, null);
                        }
                    } else {
                        // 2: update failed
                        broadcast.putExtra(EXTRA_UPDATE_FEED_CONFIG_RESULT, 2);
                        sendBroadcast(broadcast);
                        
                        if (resultReceiver != null) {
                            resultReceiver.send(2, null);
                        }
                    }
                } else {
                    // 1: config already up to date
                    Intent broadcast = new Intent(UPDATE_FEED_CONFIG_RESULT_ACTION);
                    // Listeners see code 1, while the receiver below gets 0 as on a fresh save, so
                    // only broadcast listeners can tell up to date from updated.
                    broadcast.putExtra(EXTRA_UPDATE_FEED_CONFIG_RESULT, 1);
                    sendBroadcast(broadcast);
                    if (resultReceiver != null) {
                        resultReceiver.send(0, null);
                    }
                }
            } else if (UPDATE_TOKEN_ACTION.equals(action)) {
                Log.debug(TAG, "handleUpdateToken()");
                final FeedConfig config = FeedConfig.getInstance((MeldaBexApp) getApplication());
                if (config != null) {
                    try {
                        // Token work is skipped while the token is still valid; failures are only
                        // logged and no result is sent back.
                        if (config.isTokenExpired()) {
                            final String deviceId = intent.getStringExtra(EXTRA_UPDATE_FEED_DEVICE_ID);
                            updateToken(config, deviceId);
                        }
                    } catch (NetworkTools.NetworkConnectionException e) {
                        Log.error(TAG, "Could not download config feed", e);
                    } catch (JSONException e) {
                        Log.error(TAG, "Could not parse config feed", e);
                    }
                }
            }
        }
    }
    
    private FeedConfig loadFeedConfig() {
        Log.debug(TAG, "initFeedConfig()");
        
        String configUrl = FeedConfig.getStoredConfigUrl(this);
        // The third argument is null; the URL comes from storage, so it can be whatever was last
        // saved.
        FeedConfig config = FeedConfig.initInstance((MeldaBexApp) getApplication(), configUrl, null);
        ((MeldaBexApp)getApplication()).updateFeedConfig(config);
        return config;
    }

    /**
     * Update the auth token, and store in config.
     * @param config The feed config which stores the token and auth info.
     * @param deviceId The deviceId.
     * @throws JSONException If response cannot be parsed
     */
    private void updateToken(FeedConfig config, String deviceId) throws JSONException {
        Log.debug(TAG, "updateToken()");
        // A null auth URL skips the request entirely, and a null response leaves the stored token
        // as it was; only saveToken's parse failure propagates to the caller as JSONException.
        final String authUrl = config.getAuthUrl(deviceId);
        if (authUrl != null) {
            final String response = NetworkTools.fetchWithRetry(authUrl, getApplicationContext());
            if (response != null) {
                config.saveToken(response);
            }
        }
    }
}
