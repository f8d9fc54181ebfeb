// Stand-in for Urban Airship (com.urbanairship), a push SDK no registry serves here: collects tag
// additions and removals and applies them to the channel's tags.
package com.urbanairship.channel;

import java.util.HashSet;
import java.util.Set;

public class TagEditor {

    private final AirshipChannel mChannel;
    private final Set<String> mAdded = new HashSet<>();
    private final Set<String> mRemoved = new HashSet<>();

    TagEditor(AirshipChannel channel) {
        mChannel = channel;
    }

    public TagEditor addTag(String tag) {
        mRemoved.remove(tag);
        mAdded.add(tag);
        return this;
    }

    public TagEditor removeTag(String tag) {
        mAdded.remove(tag);
        mRemoved.add(tag);
        return this;
    }

    public void apply() {
        mChannel.applyTagChanges(mAdded, mRemoved);
    }
}
