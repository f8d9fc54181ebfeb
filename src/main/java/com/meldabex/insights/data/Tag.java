/*
 * Parses a tag entry from a JSONObject into two maps, one for text fields and one for flags,
 * keeping only the keys listed in the static sets. fromDocument fills the maps through the private
 * put methods, so once it returns, callers can only read values by field name.
 */
package com.meldabex.insights.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tag implements Serializable {
  private static final long serialVersionUID = 1646839773366137456L;
  private static final String TAG = Tag.class.getCanonicalName();

  private HashMap<String, String> mStringValues;
  private HashMap<String, Boolean> mBooleanValues;

  public static final String FIELD_SUBSCRIBED = "subscribed";
  public static final String FIELD_NAME = "name";
  public static final String FIELD_SHORT_NAME = "shortName";
  public static final String FIELD_NAV_ITEM_ID = "navigationItemId";

  /**
   * These act as whitelists: fromDocument silently drops any JSON key that is not in one of these
   * sets.
   */
  private static final HashSet<String> sKnownStringFields = new HashSet<String>();
  private static final HashSet<String> sKnownBooleanFields;

  static {
    sKnownStringFields.add(FIELD_NAME);
    sKnownStringFields.add(FIELD_SHORT_NAME);
    sKnownStringFields.add(FIELD_NAV_ITEM_ID);

    sKnownBooleanFields = new HashSet<String>();
    sKnownBooleanFields.add(FIELD_SUBSCRIBED);
  }

  public Tag() {
    mStringValues = new HashMap<String, String>();
    mBooleanValues = new HashMap<String, Boolean>();
  }

  public static Tag fromDocument(JSONObject data) throws JSONException {
    Tag t = new Tag();
    JSONArray keys = data.names();
    for (int j = 0; j < keys.length(); j++) {
      String key = keys.getString(j);
      if (sKnownStringFields.contains(key)) {
        String field = data.getString(key);
        if (field != null) {
          field = field.trim();
        }
        t.putString(key, field);
      }
      if (sKnownBooleanFields.contains(key)) {
        // getBoolean throws JSONException when the value can't be read as a boolean, which aborts
        // the whole parse rather than skipping this key.
        boolean val = data.getBoolean(key);
        t.putBoolean(key, val);
      }
    }

    return t;
  }

  private void putBoolean(String field, Boolean value) {
    mBooleanValues.put(field, value);
  }

  private void putString(String field, String value) {
    mStringValues.put(field, value);
  }

  /**
   * Returns null for a flag that was absent from the JSON, so unboxing the result straight into a
   * boolean would throw.
   */
  public Boolean getBoolean(String field) {
    return mBooleanValues.get(field);
  }

  public String getString(String field) {
    String str = mStringValues.get(field);
    if (str != null) {
      str = str.trim();
    }

    return str;
  }
}
