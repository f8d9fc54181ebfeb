// Stand-in for Urban Airship (com.urbanairship), a push SDK no registry serves here: the user's
// notification opt-in, kept in SharedPreferences.
package com.urbanairship.push;

import android.content.SharedPreferences;

public class PushManager {

    private static final String KEY_USER_NOTIFICATIONS_ENABLED = "push_user_notifications_enabled";
    private final SharedPreferences mPrefs;

    public PushManager(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_USER_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    public boolean getUserNotificationsEnabled() {
        return mPrefs.getBoolean(KEY_USER_NOTIFICATIONS_ENABLED, false);
    }
}
