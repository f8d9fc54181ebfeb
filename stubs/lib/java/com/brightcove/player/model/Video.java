// Stand-in for the Brightcove player SDK (com.brightcove.player), which no registry serves here:
// a video as found in the catalog, with its source URLs grouped by delivery type.
package com.brightcove.player.model;

import java.util.List;
import java.util.Map;

public class Video {

    private final String mId;
    private final int mDuration;
    private final Map<DeliveryType, List<String>> mSourceCollections;

    public Video(String id, int durationMs, Map<DeliveryType, List<String>> sourceCollections) {
        mId = id;
        mDuration = durationMs;
        mSourceCollections = sourceCollections;
    }

    public String getId() {
        return mId;
    }

    /** Duration in milliseconds. */
    public int getDuration() {
        return mDuration;
    }

    public Map<DeliveryType, List<String>> getSourceCollections() {
        return mSourceCollections;
    }

    @Override
    public String toString() {
        return "Video{id=" + mId + ", duration=" + mDuration + ", sources=" + mSourceCollections + "}";
    }
}
