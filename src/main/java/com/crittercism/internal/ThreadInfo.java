// A thread's name, id, state and stack frames, stored as JSON text.
package com.crittercism.internal;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThreadInfo {
    public final String name;
    public final long id;
    public final String state;
    public final List<String> stackTrace;

    public ThreadInfo(String name, long id, String state, List<String> stackTrace) {
        this.name = name;
        this.id = id;
        this.state = state;
        this.stackTrace = stackTrace;
    }

    /**
     * put drops a null name or state from the JSON, and deserialize then fails on the missing key,
     * so both must be set for the info to round-trip.
     */
    public static String serialize(ThreadInfo info) throws JSONException {
        return new JSONObject()
                .put("name", info.name)
                .put("id", info.id)
                .put("state", info.state)
                .put("stackTrace", new JSONArray(info.stackTrace))
                .toString();
    }

    public static ThreadInfo deserialize(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // All four keys are required, and a missing one throws JSONException. The id is read back
        // as a long, matching what serialize wrote.
        return new ThreadInfo(object.getString("name"), object.getLong("id"), object.getString("state"),
                FileUtils.toLines(object.getJSONArray("stackTrace")));
    }

    public static final class ThreadInfoBuilder {
        public Thread thread;
        public List<String> stackTrace;

        public ThreadInfoBuilder setThread(Thread thread) { this.thread = thread; return this; }
        /**
         * Frames are turned into text lines when this is called, so later changes to the array are
         * not seen.
         */
        public ThreadInfoBuilder setStackTrace(StackTraceElement[] stack) { stackTrace = FileUtils.toLines(stack); return this; }
    }
}
