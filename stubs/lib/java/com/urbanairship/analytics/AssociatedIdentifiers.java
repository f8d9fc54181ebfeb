// Stand-in for Urban Airship (com.urbanairship), a push SDK no registry serves here: identifiers
// from other systems associated with this device, kept in SharedPreferences under "associated_id.<key>".
package com.urbanairship.analytics;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class AssociatedIdentifiers {

    private AssociatedIdentifiers() {
    }

    public static class Editor {
        private static final String KEY_PREFIX = "associated_id.";
        private final SharedPreferences mPrefs;
        private final Map<String, String> mIds = new HashMap<>();

        Editor(SharedPreferences prefs) {
            mPrefs = prefs;
        }

        public Editor addIdentifier(String key, String value) {
            mIds.put(key, value);
            return this;
        }

        public void apply() {
            SharedPreferences.Editor edit = mPrefs.edit();
            for (Map.Entry<String, String> id : mIds.entrySet()) {
                edit.putString(KEY_PREFIX + id.getKey(), id.getValue());
            }
            edit.apply();
        }
    }
}
