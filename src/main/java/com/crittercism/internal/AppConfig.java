// The SDK's settings, kept in memory; keys carry their defaults, listeners hear of every change.
package com.crittercism.internal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppConfig {
    /** Regex of the event protocol versions the server accepts. */
    public static final StringSettingKey SUPPORTED_PROTOCOL_VERSIONS = new StringSettingKey("supportedProtocolVersions", "2\\..*");

    /**
     * Listeners run in order on the thread that calls set. The copy-on-write list lets a listener
     * add or remove listeners during notification without breaking the loop.
     */
    public final List<SettingListener> listeners = new CopyOnWriteArrayList<SettingListener>();
    /**
     * Values are keyed by setting name, and a missing entry means the key's default applies.
     * ConcurrentHashMap rejects null, so set with a null value throws NullPointerException.
     */
    final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    public long getLong(LongSettingKey key) { return get(key); }
    public boolean getBoolean(BooleanSettingKey key) { return get(key); }
    public String getString(StringSettingKey key) { return get(key); }

    /**
     * The value is stored before any listener runs, so a listener that reads the key back through
     * this object sees the new value.
     */
    public <T> void set(SettingKey<T> key, T value) {
        values.put(key.name, value);
        for (SettingListener listener : listeners) {
            listener.onSettingChanged(this, key.name);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T get(SettingKey<T> key) {
        Object value = values.get(key.name);
        // The cast is unchecked: if two keys of different types share one name, the caller's typed
        // getter fails with ClassCastException.
        return value == null ? key.defaultValue : (T) value;
    }

    public interface SettingListener {
        void onSettingChanged(AppConfig settings, String key);
    }

    public static class SettingKey<T> {
        final String name;
        final T defaultValue;

        SettingKey(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public String getName() { return name; }
    }

    public static final class LongSettingKey extends SettingKey<Long> {
        public LongSettingKey(String name, long defaultValue) { super(name, defaultValue); }
    }

    public static final class BooleanSettingKey extends SettingKey<Boolean> {
        public BooleanSettingKey(String name, boolean defaultValue) { super(name, defaultValue); }
    }

    public static final class StringSettingKey extends SettingKey<String> {
        public StringSettingKey(String name, String defaultValue) { super(name, defaultValue); }
    }
}
