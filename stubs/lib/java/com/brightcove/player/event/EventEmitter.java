// Stand-in for the Brightcove player SDK (com.brightcove.player), which no registry serves here:
// delivers events to the listeners registered for their type, on the emitting thread.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {

    private final Map<String, List<EventListener>> mListeners = new HashMap<>();
    private int mTokens;

    /** Registers the listener for events of the given type; returns a token. */
    public synchronized int on(String eventType, EventListener listener) {
        List<EventListener> list = mListeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(eventType, list);
        }
        list.add(listener);
        return ++mTokens;
    }

    public void emit(String eventType) {
        emit(eventType, null);
    }

    public void emit(String eventType, Map<String, Object> properties) {
        Event event = new Event(eventType);
        if (properties != null) {
            event.properties.putAll(properties);
        }
        List<EventListener> list;
        synchronized (this) {
            List<EventListener> registered = mListeners.get(eventType);
            if (registered == null) {
                return;
            }
            list = new ArrayList<>(registered);
        }
        for (EventListener listener : list) {
            listener.processEvent(event);
        }
    }
}
