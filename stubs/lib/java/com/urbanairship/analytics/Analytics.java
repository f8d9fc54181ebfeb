// Stand-in for Urban Airship (com.urbanairship), a push SDK no registry serves here: analytics, of
// which the app only uses the associated identifiers (kept in SharedPreferences).
package com.urbanairship.analytics;

import android.content.SharedPreferences;

public class Analytics {

    private final SharedPreferences mPrefs;

    public Analytics(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public AssociatedIdentifiers.Editor editAssociatedIdentifiers() {
        return new AssociatedIdentifiers.Editor(mPrefs);
    }
}
