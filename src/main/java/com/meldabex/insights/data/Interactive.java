/*
 * Builds an interactive item from a JSON object by copying only listed fields into a string map
 * and a boolean map, then serves them through name-based getters. The two static sets decide which
 * keys are read and as which type. Keys in neither set are dropped, and the getters report absent
 * fields as null or false.
 */
package com.meldabex.insights.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interactive implements Serializable {

    private static final long serialVersionUID = 3027735888972380221L;
    private static final String TAG = Interactive.class.getSimpleName();

    public static final String FIELD_ASSET_ID = "assetId";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_DISPLAY_NUM = "displayNumber";
    public static final String FIELD_CONTENT_TYPE = "contentType";
    public static final String FIELD_HIDE_HEADLINE = "hideHeadline";
    public static final String FIELD_HIDE_DESCRIPTION = "hideDescription";
    public static final String FIELD_EYEBROW = "eyebrow";
    public static final String FIELD_HEADLINE = "headline";
    public static final String FIELD_HEIGHT = "height";
    public static final String FIELD_WIDTH = "width";
    public static final String FIELD_HEADER = "header";
    public static final String FIELD_FOOTER = "footer";
    public static final String FIELD_MEDIA_URL = "mediaURL";
    public static final String FIELD_THUMBNAIL_URL = "thumbnailURL";
    public static final String FIELD_PREIVEW_IMAGE_URL = "previewImageURL";
    public static final String FIELD_POPOUT_WRAPPER_PAGE = "popoutWrapperPage";
    public static final String FIELD_WRAPPER_ARTICLE_LINK_TEXT = "wrapperArticleLinkText";
    /**
     * Keys read as strings; a key must be added here for fromDocument to keep it as a string.
     */
    private static final HashSet<String> sKnownStringFields = new HashSet<String>();
    /**
     * Keys read as booleans; a field found in neither set is ignored.
     */
    private static final HashSet<String> sKnownBooleanFields;

    static {
        sKnownStringFields.add(FIELD_ASSET_ID);
        sKnownStringFields.add(FIELD_DESCRIPTION);
        sKnownStringFields.add(FIELD_DISPLAY_NUM);
        sKnownStringFields.add(FIELD_CONTENT_TYPE);
        sKnownStringFields.add(FIELD_EYEBROW);
        sKnownStringFields.add(FIELD_HEADLINE);
        sKnownStringFields.add(FIELD_HEIGHT);
        sKnownStringFields.add(FIELD_WIDTH);
        sKnownStringFields.add(FIELD_MEDIA_URL);
        sKnownStringFields.add(FIELD_THUMBNAIL_URL);
        sKnownStringFields.add(FIELD_PREIVEW_IMAGE_URL);
        sKnownStringFields.add(FIELD_POPOUT_WRAPPER_PAGE);
        sKnownStringFields.add(FIELD_WRAPPER_ARTICLE_LINK_TEXT);

        sKnownBooleanFields = new HashSet<String>();
        sKnownBooleanFields.add(FIELD_HIDE_HEADLINE);
        sKnownBooleanFields.add(FIELD_HIDE_DESCRIPTION);
        sKnownBooleanFields.add(FIELD_HEADER);
        sKnownBooleanFields.add(FIELD_FOOTER);
    }

    private HashMap<String, String> mStringValues = new HashMap<String, String>();
    private HashMap<String, Boolean> mBooleanValues = new HashMap<String, Boolean>();

    public Interactive() {
    }

    public static Interactive fromDocument(JSONObject obj) throws JSONException {
        Interactive interactive = new Interactive();
        JSONArray fields = obj.names();
        // Walks the keys present in the document rather than the known sets, so known fields that
        // are absent are simply not stored.
        for (int fieldNum = 0; fieldNum < fields.length(); fieldNum++) {
            String fieldName = fields.getString(fieldNum);
            if (sKnownStringFields.contains(fieldName)) {
                // The key is known to exist, and its value is trimmed before storage.
                String fieldValue = obj.getString(fieldName);
                if (fieldValue != null) {
                    fieldValue = fieldValue.trim();
                }
                interactive.putString(fieldName, fieldValue);
            } else if (sKnownBooleanFields.contains(fieldName)) {
                // getBoolean throws JSONException when the value cannot be read as a boolean,
                // which fails the whole call instead of skipping the field.
                interactive.putBoolean(fieldName, obj.getBoolean(fieldName));
            }
        }

        return interactive;
    }

    private void putBoolean(String key, boolean value) {
            mBooleanValues.put(key, value);
    }

    private void putString(String key, String value) {
            mStringValues.put(key, value);
    }

    /**
     * Convenience method for accessing boolean value fields by name.
     *
     * @param fieldName
     * @return Boolean
     */
    public boolean getBoolean(String fieldName) {
        // Boolean.TRUE.equals avoids unboxing a null, so a missing flag reads as false.
        return Boolean.TRUE.equals(mBooleanValues.get(fieldName));
    }

    /**
     * Convenience method for accessing string value fields by name.
     *
     * @param fieldName
     * @return String
     */
    public String getString(String fieldName) {
        // Absent fields return null; present values are trimmed again on read.
        String ret = mStringValues.get(fieldName);
        return ret != null ? ret.trim() : null;
    }
}
