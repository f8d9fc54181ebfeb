// A throwable's name, message, stack frames and cause, stored as JSON text.
package com.crittercism.internal;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThrowableInfo {
    public String name;
    public String message;
    public List<String> stackTrace;
    public ThrowableInfo cause;

    public static String serialize(ThrowableInfo info) throws JSONException {
        return new JSONObject()
                .put("name", info.name)
                .put("message", info.message)
                .put("stackTrace", new JSONArray(info.stackTrace))
                .put("cause", info.cause == null ? null : serialize(info.cause))
                .toString();
    }

    public static ThrowableInfo deserialize(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        ThrowableInfo info = new ThrowableInfo();
        info.name = object.getString("name");
        // A null message was left out by put, so the fallback restores null rather than an empty
        // string.
        info.message = object.optString("message", null);
        // Frames are required, so a missing stackTrace key throws JSONException.
        info.stackTrace = FileUtils.toLines(object.getJSONArray("stackTrace"));
        // Rebuilds the chain by recursion, one level per nested string, mirroring serialize.
        info.cause = object.has("cause") ? deserialize(object.getString("cause")) : null;
        return info;
    }
}
