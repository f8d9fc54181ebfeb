// Stand-in for Urban Airship (com.urbanairship), a push SDK no registry serves here: the singleton
// that gives access to the push manager, the channel and analytics. Everything is kept locally in
// SharedPreferences; nothing is sent anywhere.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static final String PREFERENCES = "com.urbanairship.preferences";
    private static UAirship sShared;

    private final PushManager mPushManager;
    private final AirshipChannel mChannel;
    private final Analytics mAnalytics;

    private UAirship(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mPushManager = new PushManager(prefs);
        mChannel = new AirshipChannel(prefs);
        mAnalytics = new Analytics(prefs);
    }

    public static synchronized void takeOff(Application application) {
        if (sShared == null) {
            sShared = new UAirship(application);
        }
    }

    /** The shared instance; takes off with the current application when takeOff() was not called. */
    public static synchronized UAirship shared() {
        if (sShared == null) {
            try {
                takeOff((Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("UAirship.takeOff() was not called", e);
            }
        }
        return sShared;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }

    public AirshipChannel getChannel() {
        return mChannel;
    }

    public Analytics getAnalytics() {
        return mAnalytics;
    }
}
