/*
 * Describes how a group of articles is laid out, parsed from a JSON object that holds a template
 * type string, an item count and a fill flag. fromDocument reads each key leniently, and getType
 * maps the type string onto the Type enum, so an unknown or absent type becomes DEFAULT.
 */
package com.meldabex.insights.data;

import org.json.JSONObject;

public class ArticleDisplayTemplate {

    private static final String TAG = "ArticleDisplayTemplate";

    public enum Type {
        /**
         * The numeric values run from 0 to 4 in declaration order and are exposed through
         * getValue.
         */
        DEFAULT(0), FEATURED(1), INTERACTIVE(2), YOUR_TOPICS(3), SIGN_UP_PROMO(4);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final String TEMPLATE_DEFAULT = "default";
    public static final String TEMPLATE_FEATURED = "featured";
    private static final String KEY_TEMPLATE_TYPE = "type";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_FILL = "fill";

    public static final String TEMPLATE_INTERACTIVE = "interactive";
    public static final String TEMPLATE_YOUR_TOPICS = "your_topics";
    public static final String TEMPLATE_HOME_FEED_SIGN_UP_PROMO = "home_feed_sign_up_promo";

    private Type mType;
    private int mItems;
    private boolean mFill = false;

    public static ArticleDisplayTemplate fromDocument(JSONObject doc) {
        ArticleDisplayTemplate template = new ArticleDisplayTemplate();
        // A missing or non-numeric "items" value gives 0 via optInt.
        template.setItems(doc.optInt(KEY_ITEMS));
        // A missing type gives an empty string from optString, which maps to DEFAULT. For example,
        // {"type":"featured","items":3} yields FEATURED with 3 items and fill false.
        template.setType(getType(doc.optString(KEY_TEMPLATE_TYPE)));
        template.setFill(doc.optBoolean(KEY_FILL, false));
        return template;
    }

    /**
     * Each comparison calls equals on the constant, so a null argument falls through to DEFAULT.
     * Matching is case-sensitive, so "Featured" also gives DEFAULT, and TEMPLATE_DEFAULT needs no
     * branch of its own.
     */
    public static Type getType(String type) {
        if (TEMPLATE_YOUR_TOPICS.equals(type)) {
            return Type.YOUR_TOPICS;
        } else if (TEMPLATE_FEATURED.equals(type)) {
            return Type.FEATURED;
        } else if (TEMPLATE_INTERACTIVE.equals(type)) {
            return Type.INTERACTIVE;
        } else if (TEMPLATE_HOME_FEED_SIGN_UP_PROMO.equals(type)) {
            return Type.SIGN_UP_PROMO;
        }
        return Type.DEFAULT;
    }

    public boolean getFill() {
        return mFill;
    }

    public int getItems() {
        return mItems;
    }

    public Type getType() {
        return mType;
    }

    public void setFill(boolean fill) {
        mFill = fill;
    }

    public void setItems(int items) {
        mItems = items;
    }

    public void setType(Type type) {
        mType = type;
    }
}
