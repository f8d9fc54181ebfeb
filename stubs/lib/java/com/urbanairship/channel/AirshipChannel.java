// Stand-in for Urban Airship (com.urbanairship), a push SDK no registry serves here: the device's
// channel, with a random id and the channel tags, both kept in SharedPreferences.
package com.urbanairship.channel;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AirshipChannel {

    private static final String KEY_ID = "channel_id";
    private static final String KEY_TAGS = "channel_tags";
    private final SharedPreferences mPrefs;

    public AirshipChannel(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public synchronized String getId() {
        String id = mPrefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPrefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    public Set<String> getTags() {
        return new HashSet<>(mPrefs.getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    public TagEditor editTags() {
        return new TagEditor(this);
    }

    synchronized void applyTagChanges(Set<String> added, Set<String> removed) {
        Set<String> tags = getTags();
        tags.removeAll(removed);
        tags.addAll(added);
        mPrefs.edit().putStringSet(KEY_TAGS, tags).apply();
    }
}
