/*
 * Holds one download's metadata as two maps, one of strings and one of longs, filled from JSON.
 * fromJson unwraps the "response" object and passes it to fromDocument, which copies only keys
 * registered in the static sets sKnownStringFields and sKnownLongFields and ignores every other
 * key.
 */
package com.meldabex.insights.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a Download.
 */
public class Download implements Serializable {
    public static final String FIELD_CONTENT_TYPE ="contentType";
    public static final String FIELD_MEDIA_URL ="mediaURL";
    public static final String FIELD_FILE_TYPE = "mckFileType";
    public static final String FIELD_EXTENSION = "fileExtension";
    public static final String FIELD_FILE_SIZE = "size";

    private static final long serialVersionUID = -8869198506797132373L;
    /**
     * These are the allow-lists that fromDocument checks, filled once by the static block below.
     */
    private static final HashSet<String> sKnownStringFields = new HashSet<String>();
    private static final HashSet<String> sKnownLongFields = new HashSet<String>();

    /**
     * Factory generating a Download from a JSON document.
     *
     * @param json JSON document for a single download.
     * @return Download
     */
    public static Download fromDocument(JSONObject json) throws JSONException {
        Download download = new Download();

        JSONArray keys = json.names();
        // Iterate through all keys in the JSON
        for (int index = 0; index < keys.length(); index++) {
            String key = keys.getString(index);

            // If the key is a string field parse it as a String
            if (sKnownStringFields.contains(key)) {
                // The value is trimmed on the way in, and getString trims it again on the way out.
                String value = json.getString(key);
                if(value != null) {
                    value = value.trim();
                }
                download.putString(key, value);
            }
            // If the key is a Long field parse it as a Long
            if (sKnownLongFields.contains(key)) {
                // This is a separate if rather than an else-if because a key can be in both sets.
                // For {"size": 2048, "mediaURL": " a.mp4 "} the result holds string size "2048",
                // long size 2048 and mediaURL "a.mp4".
                download.putLong(key, json.getLong(key));
            }
        }
        return download;
    }

    public static Download fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return Download.fromDocument(object.getJSONObject("response"));
    }

    static {
        sKnownStringFields.add(FIELD_CONTENT_TYPE);
        sKnownStringFields.add(FIELD_MEDIA_URL);
        sKnownStringFields.add(FIELD_FILE_TYPE);
        sKnownStringFields.add(FIELD_EXTENSION);
        sKnownStringFields.add(FIELD_FILE_SIZE);

        // Only size is parsed as a long. It is also in the string set above, so it can be read
        // through both getLong and getString.
        sKnownLongFields.add(FIELD_FILE_SIZE);
    }

    private HashMap<String, Long> mLongValues;
    private HashMap<String, String> mStringValues;

    public Download() {
        mLongValues = new HashMap<String, Long>();
        mStringValues = new HashMap<String, String>();
    }

    @Override
    protected Article clone() throws CloneNotSupportedException {
        return ((Article) super.clone());
    }

    public long getLong(String key) {
        // A key that was never stored reads as 0, so it cannot be told apart from a stored zero.
        return mLongValues.containsKey(key) ? mLongValues.get(key) : 0;
    }

    public String getString(String key) {
        // A missing key gives null. Values are trimmed here too, so strings stored directly
        // through putString also come back trimmed.
        String value = mStringValues.get(key);
        if(value != null) {
            value = value.trim();
        }
        return value;
    }

    public void putLong(String key, long value) {
        mLongValues.put(key, value);
    }

    public void putString(String key, String value) {
        mStringValues.put(key, value);
    }

}
