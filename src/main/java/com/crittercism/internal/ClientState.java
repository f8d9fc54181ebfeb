// Snapshot of the client config and app settings when an event happened, stored as JSON text.
package com.crittercism.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientState {
    /**
     * Maps a setting or config name to its value; the map handed in is kept as is, not copied.
     */
    final Map<String, Object> values;

    ClientState(Map<String, Object> values) {
        this.values = values;
    }

    public static String serialize(ClientState state) {
        return new JSONObject(state.values).toString();
    }

    public static ClientState deserialize(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, Object> values = new HashMap<String, Object>();
        // Only top-level keys are copied, so nested objects and arrays stay as JSONObject or
        // JSONArray values.
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, object.get(key));
        }
        return new ClientState(values);
    }

    public static final class ClientStateBuilder {
        private final Map<String, Object> values = new HashMap<String, Object>();

        public ClientStateBuilder withClientConfig(ClientConfig config) {
            values.put("appId", config.appId);
            values.put("appVersion", config.appVersion);
            return this;
        }

        public ClientStateBuilder withAppConfig(AppConfig config) {
            // Called after withClientConfig, a setting named appId or appVersion replaces the
            // config value, so the call order decides which one wins.
            values.putAll(config.values);
            return this;
        }

        public ClientState build() {
            // The built state shares this map, so with-calls made after build also change states
            // already built.
            return new ClientState(values);
        }
    }
}
