// Stand-in for the Brightcove player SDK (com.brightcove.player), which no registry serves here:
// an event sent through the EventEmitter ("play", "pause", "progress", "completed", ...).
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {

    public final Map<String, Object> properties = new HashMap<>();
    private final String mType;

    public Event(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
