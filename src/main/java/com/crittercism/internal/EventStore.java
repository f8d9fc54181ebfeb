// Keeps events on disk, one file per event named by its sequence number, written and read back through the
// events' codec; tells its listeners when one is added.
package com.crittercism.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventStore {
    private final File directory;
    private final FileReaders.FileReader codec;
    /**
     * A copy-on-write list lets add() walk the listeners outside the lock while addListener runs
     * on another thread, without a ConcurrentModificationException.
     */
    private final List<StoreListener> listeners = new CopyOnWriteArrayList<StoreListener>();

    public EventStore(File directory, FileReaders.FileReader codec) {
        this.directory = directory;
        this.codec = codec;
        // Creates the directory and any missing parents up front, so add() has somewhere to write.
        directory.mkdirs();
    }

    public void addListener(StoreListener listener) { listeners.add(listener); }

    public void add(Event event) {
        // The write holds the store's lock so it cannot interleave with getEvents or discardEvent.
        // Listeners are told only after the lock is released.
        synchronized (this) {
            try {
                // The file is named by the sequence number, so a second event with the same number
                // overwrites the first one's file.
                OutputStream out = new FileOutputStream(new File(directory, event.getSequenceNumber()));
                try {
                    codec.write(event, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                CrittercismLog.error("unable to store event", e);
                // Listeners are not notified, since no new event was stored.
                return;
            }
        }
        for (StoreListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    public synchronized boolean hasEvents() { return directory.list().length > 0; }

    /** The stored events, oldest first; a file that cannot be read back is discarded. */
    public synchronized List<Event> getEvents() {
        String[] names = directory.list();
        // Plain string order is oldest first only because SessionIds pads every number to 19
        // digits: "…0009" sorts before "…0010".
        Arrays.sort(names);
        List<Event> events = new ArrayList<Event>();
        for (String name : names) {
            try {
                events.add(codec.readFile(new File(directory, name)));
            } catch (Exception e) {
                CrittercismLog.error("discarding unreadable event " + name, e);
                discardEvent(name);
            }
        }
        return events;
    }

    public synchronized void discardEvent(String sequenceNumber) { new File(directory, sequenceNumber).delete(); }

    /**
     * Deletes one file per sent event by its sequence number; a file already gone is skipped,
     * since File.delete just returns false.
     */
    public synchronized void removeEvents(List<? extends Event> sent) {
        for (Event event : sent) {
            discardEvent(event.getSequenceNumber());
        }
    }

    public interface StoreListener {
        void onDataChanged();
    }
}
