/*
 * Parses a collection document into string and integer attributes, a flat list of article stubs
 * and a list of images. fromJson unwraps the top-level "response" object; fromDocument first
 * copies the known scalar keys, trimming strings, then flattens the "items" of every entry in
 * "pages" into one article list and converts each "images" element with Image.fromDocument.
 * Missing keys leave the initial empty lists and no map entry, which getInteger reports as 0 and
 * getString as null.
 */
package com.meldabex.insights.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialCollection implements Serializable {
    private static final long serialVersionUID = 9102310486412257553L;
    public static final String FIELD_ID = "id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_DESCRIPTION= "description";
    public static final String FIELD_PAGES = "pages";
    public static final String FIELD_ITEMS = "items";
    public static final String FIELD_IMAGES = "images";
    public static final String FIELD_PUBLISH_DATE = "publishDate";

    public static final String FIELD_PINNED = "pinned";
    public static final String FIELD_TEMPLATE = "template";
    public static final String FIELD_SORT = "sort";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_CATEGORY = "category";

    /**
     * "images" sits in this set as well as being parsed into Image objects below, so its value is
     * read both as a string and as an array.
     */
    private static final HashSet<String> sKnownStringFields = new HashSet<String>();
    /**
     * "sort" is the only integer field.
     */
    private static final HashSet<String> sKnownIntegerFields = new HashSet<String>();
    static {
        sKnownStringFields.add(FIELD_ID);
        sKnownStringFields.add(FIELD_TITLE);
        sKnownStringFields.add(FIELD_DESCRIPTION);
        sKnownStringFields.add(FIELD_IMAGES);
        sKnownStringFields.add(FIELD_PUBLISH_DATE);
        sKnownStringFields.add(FIELD_PINNED);
        sKnownStringFields.add(FIELD_TEMPLATE);
        sKnownStringFields.add(FIELD_TYPE);
        sKnownStringFields.add(FIELD_CATEGORY);

        sKnownIntegerFields.add(FIELD_SORT);
    }

    private ArrayList<ArticleStub> mArticleList = new ArrayList<ArticleStub>();
    private ArrayList<Image> mImageList = new ArrayList<Image>();
    private HashMap<String, Integer> mIntegerValues = new HashMap<String, Integer>();
    private HashMap<String, String> mStringValues = new HashMap<String, String>();

    // parse JSON document and create an object from this JSON
    public static SpecialCollection fromDocument(JSONObject json) throws JSONException {
        SpecialCollection obj = new SpecialCollection();

        String field = null;
        JSONObject pageObj = null;
        JSONArray names = json.names(), items = null, imagesArr = null;

        for (int i = 0; i < names.length(); i += 1) {
            field = names.getString(i);

            if (sKnownStringFields.contains(field)) {
                String value = json.getString(field);
                if (value != null) {
                    value = value.trim();
                }
                obj.putString(field, value);
            }

            if (sKnownIntegerFields.contains(field)) {
                // getInt throws JSONException when "sort" cannot be read as a number.
                obj.putInteger(field, json.getInt(field));
            }
        }

        if (json.has(FIELD_PAGES)) {
            JSONArray pages = json.getJSONArray(FIELD_PAGES); // pages
            // Pages are taken in order and each page's items follow in order, so pages
            // [{items:[a,b]},{items:[c]}] give the list a, b, c.
            if (pages != null && pages.length() > 0) {
                obj.mArticleList = new ArrayList<ArticleStub>();

                for (int j = 0; j < pages.length(); j++) {
                    pageObj = pages.getJSONObject(j);
                    // A page without an "items" array makes getJSONArray throw, failing the whole
                    // parse.
                    items = pageObj.getJSONArray(FIELD_ITEMS); // items

                    for (int k = 0; k < items.length(); k++) {
                        JSONObject articleObj = items.getJSONObject(k);
                        ArticleStub articleStub = ArticleStub.fromDocument(articleObj);
                        obj.mArticleList.add(articleStub);
                    }
                }
            }
        }

        if (json.has(FIELD_IMAGES)) {
            // The list is replaced even when "images" is empty, which still leaves an empty list.
            obj.mImageList = new ArrayList<Image>();
            imagesArr = json.getJSONArray(FIELD_IMAGES);

            for (int i = 0; i < imagesArr.length(); i++) {
                Image imageObj = Image.fromDocument(imagesArr.getJSONObject(i));
                obj.mImageList.add(imageObj);
            }
        }

        return obj;
    }

    // parse JSON String and create an object from this JSON
    public static SpecialCollection fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        JSONObject response = json.getJSONObject("response");
        return fromDocument(response);
    }

    protected SpecialCollection clone() throws CloneNotSupportedException {
        return (SpecialCollection) super.clone();
    }

    /**
     * putInteger and putString overwrite any value already stored under the key.
     */
    public void putInteger(String key, int value) {
        mIntegerValues.put(key, value);
    }

    public void putString(String key, String value) {
        mStringValues.put(key, value);
    }

    /**
     * Returns the live list, so changes made by the caller show up in this object.
     */
    public ArrayList<ArticleStub> getArticles() {
        return mArticleList;
    }

    public ArrayList<Image> getImageList() {
        return mImageList;
    }

    /**
     * An absent key yields 0 rather than throwing, so "sort" defaults to 0 when the document lacks
     * it.
     */
    public int getInteger(String key) {
        return mIntegerValues.containsKey(key) ? mIntegerValues.get(key) : 0;
    }

    public String getString(String key) {
        String value = mStringValues.get(key);
        String result = value;

        // Trims again on read; values stored by fromDocument are already trimmed, but ones added
        // through putString may not be.
        if (value != null) result = value.trim();

        return result;
    }
}
