/*
 * Holds the text of a settings screen as up to four trimmed strings: title, description, overview
 * and content. fromJson unwraps the top-level "response" object and passes it to fromDocument,
 * which copies only those keys into a map and drops all others; SettingsTextScreensLoader calls
 * fromDocument directly after doing the same unwrapping itself.
 */
package com.meldabex.insights.data;

import com.meldabex.insights.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsScreensResults implements Cloneable, Serializable {
    private static final long serialVersionUID = 7342667454556972201L;
    private static final String TAG = SettingsScreensResults.class.getSimpleName();
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_OVERVIEW = "overview";
    public static final String FIELD_CONTENT = "content";

    /**
     * Only these keys are kept; a key absent from the response simply has no map entry.
     */
    private static final HashSet<String> sKnownStringFields = new HashSet<String>();
    static {
        sKnownStringFields.add(FIELD_TITLE);
        sKnownStringFields.add(FIELD_DESCRIPTION);
        sKnownStringFields.add(FIELD_OVERVIEW);
        sKnownStringFields.add(FIELD_CONTENT);
    }

    private HashMap<String, String> mStringValues = new HashMap<String, String>();

    // parse JSON String and create an object from this JSON
    public static SettingsScreensResults fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        JSONObject response = json.getJSONObject("response");
        return fromDocument(response);
    }

    // parse JSON document and create an object from this JSON
    public static SettingsScreensResults fromDocument(JSONObject json) throws JSONException {
        SettingsScreensResults obj = new SettingsScreensResults();
        JSONArray names = json.names();
        Log.debug(TAG, "FIELD NAMES: " + names.toString());
        for (int i = 0; i < names.length(); i += 1) {
            String field = names.getString(i);

            if (sKnownStringFields.contains(field)) {
                String value = json.getString(field);
                if (value != null) {
                    // Trimming here means stored values carry no leading or trailing whitespace,
                    // e.g. "  Privacy \n" is stored as "Privacy".
                    value = value.trim();
                }
                obj.putString(field, value);
            }
        }
        return obj;
    }

    private void putString(String key, String value) {
        mStringValues.put(key, value);
    }

    /**
     * The clone is shallow and shares the value map with the original.
     */
    protected SettingsScreensResults clone() throws CloneNotSupportedException {
        return (SettingsScreensResults) super.clone();
    }
    /**
     * Returns null for a key that was not in the response; the second trim repeats the parse-time
     * one and changes nothing for values stored by fromDocument.
     */
    public String getString(String key) {
        String value = mStringValues.get(key);
        String result = value;
        if (value != null) {
            result = value.trim();
        }
        return result;
    }
}
