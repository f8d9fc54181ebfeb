package com.meldabex.insights.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single reason item holding a "title" string and an "id" integer.
 */

public class ReasonItem implements Serializable {
    private static final long serialVersionUID = -8866221345107752934L;

    private HashMap<String, String> mStringValues = new HashMap<String, String>();

    private HashMap<String, Integer> mIntegerValues = new HashMap<String, Integer>();

    private ReasonItemList mReasonsList = new ReasonItemList();


    public static final String FIELD_TITLE = "title";

    private static final String FIELD_ID = "id";

    private static final String TAG = ReasonItem.class.getSimpleName();

    private static final HashSet<String> sKnownStringFields = new HashSet<String>();
    private static final HashSet<String> sKnownIntegerFields;

    static {
        sKnownStringFields.add(FIELD_TITLE);
        sKnownIntegerFields = new HashSet<String>();
        sKnownIntegerFields.add(FIELD_ID);
    }

    /**
     * Create an object of ReasonItem from the json object passed
     *
     * @param obj {@link JSONObject}
     * @return object of ReasonItem
     * @throws JSONException
     */
    public static ReasonItem fromDocument(final JSONObject obj) throws JSONException {

        ReasonItem reason = new ReasonItem();

        // Only title and id are kept, and other keys are ignored. An id that is not a number
        // throws and aborts the whole item.
        JSONArray names = obj.names();
        for (int i = 0; i < names.length(); i++) {

            String name = names.getString(i);

            if (sKnownIntegerFields.contains(name)) {
                reason.putInteger(name, obj.getInt(name));
            }

            if (sKnownStringFields.contains(name)) {
                String nameValue = obj.getString(name);
                if (nameValue != null) {
                    nameValue = nameValue.trim();
                }
                reason.putString(name, nameValue);
            }
        }

        return reason;
    }

    @Override
    protected ReasonItem clone() throws CloneNotSupportedException {
        return (ReasonItem) super.clone();
    }

    /**
     * Get the integer value corresponding to  the key {@param key}
     *
     * @param key key for the value to be returned
     * @return integer value
     */
    public Integer getInteger(String key) {
        // Returns null when the key was absent from the JSON.
        return mIntegerValues.get(key);
    }

    /**
     * Get the string value corresponding to  the key {@param key}
     *
     * @param key key for the value to be returned
     * @return String value
     */
    public String getString(String key) {
        // Values are trimmed on read as well as when parsed, so strings stored untrimmed through
        // putString come back trimmed.
        String string = mStringValues.get(key);
        if (string != null) {
            string = string.trim();
        }
        return string;
    }

    public void putInteger(String key, Integer value) {
        mIntegerValues.put(key, value);

    }

    public void putString(String key, String value) {
        mStringValues.put(key, value);

    }
}
