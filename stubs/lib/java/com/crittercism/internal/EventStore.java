// Stand-in for com.crittercism.internal.EventStore (Crittercism SDK internal, no registry serves it):
// keeps events in memory, ordered by sequence number, and tells its listeners when one is added.
package com.crittercism.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventStore {
    private final TreeMap<String, Event> events = new TreeMap<String, Event>();
    private final List<StoreListener> listeners = new CopyOnWriteArrayList<StoreListener>();

    public void addListener(StoreListener listener) { listeners.add(listener); }

    public void add(Event event) {
        synchronized (this) {
            events.put(event.getSequenceNumber(), event);
        }
        for (StoreListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    public synchronized boolean hasEvents() { return !events.isEmpty(); }
    public synchronized List<Event> getEvents() { return new ArrayList<Event>(events.values()); }
    public synchronized void discardEvent(String sequenceNumber) { events.remove(sequenceNumber); }

    public synchronized void removeEvents(List<? extends Event> sent) {
        for (Event event : sent) {
            events.remove(event.getSequenceNumber());
        }
    }

    public interface StoreListener {
        void onDataChanged();
    }
}
