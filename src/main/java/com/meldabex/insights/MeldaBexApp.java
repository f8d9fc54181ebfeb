/*
 * Sets up process-wide services when the app process starts, and exposes itself through static
 * getters as a Context for code that has none. onCreate publishes the instance first. It then
 * stores the config URL, sets the reading-list provider authority and registers a reading-list
 * manager on the EventBus. Last, it starts the remaining services and increments a launch counter.
 * The class also hands out a per-install device id kept in prefs.
 */
package com.meldabex.insights;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.meldabex.insights.construction.ServiceInitializer;
import com.meldabex.insights.offline.ReadingListContentProvider;
import com.meldabex.insights.readinglist.ReadingListManager;
import com.urbanairship.UAirship;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class MeldaBexApp extends Application {

    private static MeldaBexApp instance;

    private FeedConfig feedConfig;

    private static ReadingListManager readingListManager;

    public static MeldaBexApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so the initializers called below can already reach this object
        // through getInstance and getAppContext.
        instance = this;
        com.adobe.mobile.Config.setContext(this);
        // Runs on every launch, so a changed resource value replaces the one stored in the
        // "feedConfig" prefs.
        getSharedPreferences("feedConfig", MODE_PRIVATE).edit()
                .putString("config_url", getString(R.string.config_url)).apply();
        ReadingListContentProvider.setAuthority(getPackageName() + ".readinglist");
        if (readingListManager != null) {
            readingListManager.unregister(); // a new Application in the same process (tests): one manager only
        }
        // The assignment sits inside the call so that the field and the EventBus subscriber are
        // the same object, which a later onCreate then unregisters.
        EventBus.getDefault().register(readingListManager = new ReadingListManager());
        ServiceInitializer.init(this);
        UAirship.takeOff(this);
        SharedPreferences prefs = getSharedPreferences("meldabex_prefs", MODE_PRIVATE);
        // Counts process starts: with no stored value it writes 0 + 1 = 1, and the next launch
        // writes 2.
        prefs.edit().putInt("rateAppSession", prefs.getInt("rateAppSession", 0) + 1).apply();
    }

    /** The id this installation sends as {@code deviceid}. */
    public String getAppDeviceId() {
        SharedPreferences prefs = getSharedPreferences("meldabex_prefs", MODE_PRIVATE);
        String deviceId = prefs.getString("deviceid", null);
        // The first call generates a random UUID and stores it, and later calls return the stored
        // value. apply() updates the in-memory prefs at once, so a second call in the same run
        // already sees the id.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceid", deviceId).apply();
        }
        return deviceId;
    }

    /** Internal (debuggable) builds show the developer tools and send the device id. */
    public boolean isInternalApp() {
        // Tests the debuggable bit of the manifest flags rather than a build constant.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void updateFeedConfig(FeedConfig config) {
        this.feedConfig = config;
    }
}
