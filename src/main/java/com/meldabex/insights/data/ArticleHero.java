/*
 * Turns an article hero JSON object into a model. fromDocument visits every key of the object and
 * stores each key listed in the known string set as a trimmed string. It parses the "Image" object
 * into an Image. Values live in per-instance maps keyed by the JSON field name and are read back
 * through getString. isFullHero compares the stored "Type" string against the full-bleed hero
 * type.
 */
package com.meldabex.insights.data;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * sKnownStringFields, sKnownBooleanFields and sKnownImageField are the "schema" for the ArticleHero. If a field needs
 * to be added or removed, this information must be added to that data-structure. Changes
 * for adding custom fields that are used internally are localized to this class
 * </p>
 */
public class ArticleHero {
    private static final String TAG = Video.class.getSimpleName();
    private static final long serialVersionUID = 4507497226624925513L;

    /**
     * Each constant carries the string the feed uses for it, and toString returns that same
     * string.
     */
    public enum HeroType {

        FIFTY_FIFTY("fifty-fifty"), FULL_HERO("full-bleed"), L_SHAPED("l-shaped"), EXISTING("default");

        private String value;

        HeroType(String type) {
            value = type;
        }

        public String getValue() {
            return value;
        }

        public String toString() {
            return getValue();
        }
    }

    // fields for getting the child items
    public static final String FIELD_TYPE = "Type";
    public static final String FIELD_IMAGE = "Image";
    public static final String FIELD_DESCRIPTION = "Description";
    public static final String FIELD_BACKGROUND = "Background";
    public static final String FIELD_TITLE = "Title";
    public static final String FIELD_VIDEOID = "VideoId";
    public static final String FIELD_HIDE_HERO = "HideHero";
    public static final String FIELD_BG_OPACITY = "DekBackgroundOpacity";
    /**
     * Holds the JSON keys that fromDocument copies as trimmed strings. A key not listed here is
     * dropped unless another set matches it.
     */
    private static final HashSet<String> sKnownStringFields = new HashSet<>();
    private static final HashSet<Boolean> sKnownBooleanFields;
    private static final HashSet<String> sKnownImageField;


    /**
     * Filled only through putString, so a field absent from the document reads back as null from
     * getString.
     */
    private HashMap<String, String> mStringValues = new HashMap<>();
    private HashMap<String, Boolean> mBooleanValues = new HashMap<>();
    private Image heroImage;

    static {
        sKnownStringFields.add(FIELD_BACKGROUND);
        sKnownStringFields.add(FIELD_DESCRIPTION);
        sKnownStringFields.add(FIELD_BG_OPACITY);
        sKnownStringFields.add(FIELD_IMAGE);
        sKnownStringFields.add(FIELD_VIDEOID);
        sKnownStringFields.add(FIELD_TYPE);

        sKnownBooleanFields = new HashSet<>();
        sKnownStringFields.add(FIELD_HIDE_HERO);

        sKnownImageField = new HashSet<>();
        sKnownImageField.add(FIELD_IMAGE);
    }

    /**
     * Starts with an empty Image, so getImage is non-null until fromDocument replaces it.
     */
    public ArticleHero() {
        heroImage = new Image();
    }

    public static ArticleHero fromDocument(final JSONObject doc) throws JSONException {
        ArticleHero result = new ArticleHero();
        // names() returns null for an object with no keys, so the loop below then throws
        // NullPointerException; doc must hold at least one key.
        JSONArray keys = doc.names();

        for (int i = 0; i < keys.length(); ++i) {
            String key = keys.getString(i);

            if (sKnownStringFields.contains(key)) {
                String tempString = doc.getString(key);

                if (tempString != null) {
                    tempString = tempString.trim();
                }

                result.putString(key, tempString);
            }

            // "Image" is in both the string set and the image set, so its value goes through the
            // string branch above as well as being parsed here; getJSONObject throws JSONException
            // if the value is not an object.
            if (sKnownImageField.contains(key)) {
                result.setImage(Image.fromDocument(doc.getJSONObject(key)));
            }

            if (sKnownBooleanFields.contains(key)) {
                result.putBoolean(key, doc.getBoolean(key));
            }
        }

        return result;
    }

    private void setImage(Image heroImage) {
        this.heroImage = heroImage;
    }

    public String getHeroType() {
        return getString(FIELD_TYPE);
    }

    public Image getImage() {
        return heroImage;
    }

    /**
     * Trims again on read and passes a missing value through as null. For example, a stored "
     * l-shaped " comes back as "l-shaped".
     */
    public String getString(final String fieldName) {
        String retString = null;
        final String tempString = mStringValues.get(fieldName);

        if (tempString != null) {
            retString = tempString.trim();
        } else {
            retString = tempString;
        }

        return retString;
    }

    public boolean isFullHero() {
        // Case is ignored, so a Type of "Full-Bleed" gives true; with no Type, getHeroType returns
        // null and equalsIgnoreCase(null) gives false.
        return HeroType.FULL_HERO.getValue().equalsIgnoreCase(getHeroType());
    }

    public void putBoolean(final String fieldName, final boolean value) {
        mBooleanValues.put(fieldName, value);
    }

    /**
     * Overwrites any earlier value for the same key. Since this method is public, it can also
     * store keys outside the known string set.
     */
    public void putString(final String fieldName, final String fieldStringContent) {
        mStringValues.put(fieldName, fieldStringContent);
    }
}
