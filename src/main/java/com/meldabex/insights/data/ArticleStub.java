package com.meldabex.insights.data;

import android.text.Html;

import androidx.core.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ArticleStub are Models there for the minimum basic needs of any article.
 * <p>
 * <b><i>Known Fields</i></b> of an ArticleStub are defined as the following:
 * </p>
 * <p>
 * <u>sKnownStringFields</u> String fields that are read from the JSON document into the
 * <b>ArticleStub</b>. If a field needs to be added or removed, this
 * information must be added to that data-structure. Changes for adding custom fields that are used
 * internally are localized to this class.
 * </p>
 */
public class ArticleStub implements Serializable {

    public static final String FIELD_PUBDATE = "publishDate";
    public static final String FIELD_URL_KEY = "urlKey";
    public static final String FIELD_AUTHORS = "authors";
    public static final String FIELD_SOURCE = "source";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_SHORTDESC = "shortDescription";
    public static final String FIELD_URL = "url";
    public static final String FIELD_ID = "id";
    public static final String FIELD_IMAGES = "images";
    public static final String FIELD_TAGS = "tags";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_TYPE_NO_UNDERSCORE = "type";
    public static final String FIELD_DISPLAY_TAGS = "displayTags";
    public static final String FIELD_HAS_VIDEO = "hasVideo";
    private static final String FIELD_IS_MOBILE_READY = "mobileReady";
    public static final String FIELD_CEROS_FULL_PAGE = "isFullPageCerosInteractive";
    public static final String FIELD_POST_TYPE = "postType";

    public static final String EDITORS_CHOICE_KEY  = "Editor's Choice";
    public static final String MOST_POPULAR_KEY = "Most Popular";

    private static final long serialVersionUID = 6243695068731011998L;
    private static final String TAG = ArticleStub.class.getSimpleName();
    private static final HashSet<String> sKnownStringFields = new HashSet<>();
    private static final HashSet<String> sKnownBooleanFields;

    static {
        sKnownStringFields.add(FIELD_ID);
        sKnownStringFields.add(FIELD_TITLE);
        sKnownStringFields.add(FIELD_AUTHORS);
        sKnownStringFields.add(FIELD_SOURCE);
        sKnownStringFields.add(FIELD_DESCRIPTION);
        sKnownStringFields.add(FIELD_SHORTDESC);
        sKnownStringFields.add(FIELD_PUBDATE);
        sKnownStringFields.add(FIELD_CATEGORY);
        sKnownStringFields.add(FIELD_URL_KEY);
        sKnownStringFields.add(FIELD_POST_TYPE);
        sKnownStringFields.add(FIELD_URL);

        sKnownBooleanFields = new HashSet<>();
        sKnownBooleanFields.add(FIELD_HAS_VIDEO);
        sKnownBooleanFields.add(FIELD_CEROS_FULL_PAGE);
        sKnownBooleanFields.add(FIELD_IS_MOBILE_READY);
    }

    private HashMap<String, String> mStringValues = new HashMap<>();
    private HashMap<String, Boolean> mBooleanValues = new HashMap<>();
    private ImageList mImageList = new ImageList();
    private List<Tag> mTagList; // This should never be null since the list
    private List<Tag> mDisplayTagList; // is used by getTag() and getDisplayTag()
    private boolean mHasVideo = false;
    /**
     * Stays UNKNOWN unless fromDocument recognises the type value.
     */
    private ItemType mType = ItemType.UNKNOWN;
    private ArticleDisplayTemplate.Type mPreferredDisplayTermplateType = ArticleDisplayTemplate.Type.DEFAULT;
    private String mInteractiveSectionTitle = "";

    /**
     * Both lists are created here and fromDocument only appends to them, so getTag and
     * getDisplayTag can check the size without a null check.
     */
    public ArticleStub() {
        mTagList = new ArrayList<>();
        mDisplayTagList = new ArrayList<>();
    }

    /**
     * Add tracking to the given urlString
     */
    private String addTracking(String urlString) {
        return urlString + "?cid=app";
    }

    /**
     * Copies known string and boolean fields and ignores the rest; org.json's names() is null for
     * an empty object.
     */
    public static ArticleStub fromDocument(final JSONObject doc) throws JSONException {
        ArticleStub result = new ArticleStub();
        JSONArray articleFields = doc.names();

        for (int i = 0; i < articleFields.length(); ++i) {
            final String key = articleFields.getString(i);

            if (sKnownStringFields.contains(key)) {
                // Stored raw with any HTML left in; getString decodes it on read, while
                // getStringWithHtml only trims.
                String tempString = doc.getString(key);
                result.putString(key, tempString);
            }

            if (sKnownBooleanFields.contains(key)) {
                // A value that org.json cannot read as a boolean throws JSONException, and that
                // aborts the whole parse.
                result.putBoolean(key, doc.getBoolean(key));
            }
        }

        if (doc.has(FIELD_IMAGES)) {
            // ImageList.fromDocument is given the whole document, not just the images array.
            result.mImageList = ImageList.fromDocument(doc);
        }

        if (doc.has(FIELD_TYPE) || doc.has(FIELD_TYPE_NO_UNDERSCORE)) {
            final String field = doc.has(FIELD_TYPE) ? FIELD_TYPE : FIELD_TYPE_NO_UNDERSCORE;
            String value = doc.getString(FIELD_TYPE);
            if (value != null) {
                // Compared lowercased against each ItemType's toString; "articlestub" and
                // "blogstub" also map to ARTICLE and BLOG.
                if (ItemType.ARTICLE.toString().toLowerCase().equals(value.toLowerCase()) || "articlestub".equals(value.toLowerCase())) {
                    result.mType = ItemType.ARTICLE;
                } else if (ItemType.BLOG.toString().toLowerCase().equals(value.toLowerCase()) || "blogstub".equals(value.toLowerCase())) {
                    result.mType = ItemType.BLOG;
                } else if (ItemType.COLLECTION.toString().toLowerCase().equals(value.toLowerCase())) {
                    result.mType = ItemType.COLLECTION;
                }
            }
        }

        if (doc.has(FIELD_TAGS)) {
            // getJSONArray throws if tags is not an array, while displayTags below uses
            // optJSONArray and a non-array is skipped quietly.
            JSONArray tags = doc.getJSONArray(FIELD_TAGS);

            if (tags != null && tags.length() > 0) {
                for (int x = 0; x < tags.length(); x++) {
                    // getJSONObject throws if an element is not an object, so one bad tag fails
                    // the whole document.
                    Tag addTag = Tag.fromDocument(tags.getJSONObject(x));
                    result.mTagList.add(addTag);
                }
            }
        }

        if (doc.has(FIELD_DISPLAY_TAGS)) {
            JSONArray tags = doc.optJSONArray(FIELD_DISPLAY_TAGS);

            if (tags != null && tags.length() > 0) {
                for (int x = 0; x < tags.length(); x++) {
                    Tag addTag = Tag.fromDocument(tags.getJSONObject(x));
                    result.mDisplayTagList.add(addTag);
                }
            }
        }

        return result;
    }

    public void putBoolean(String fieldName, Boolean booleanValue) {
        mBooleanValues.put(fieldName, booleanValue);
    }

    /**
     * Put a string value into the ArticleStub structure.
     *
     * @param fieldName         - name of the field
     * @param fieldStringContent - corresponding string value
     */
    private void putString(final String fieldName, String fieldStringContent) {
        mStringValues.put(fieldName, fieldStringContent);
    }

    /**
     * A field that is missing reads as false.
     */
    public boolean getBoolean(final String fieldName) {
        boolean value = false;
        if (mBooleanValues.containsKey(fieldName)) {
            value = mBooleanValues.get(fieldName);
        }
        return value;

    }

    /**
     * Get the description String from the ArticleStub
     */
    public String getDescription() {
        return getString(FIELD_DESCRIPTION);
    }

    public Tag getDisplayTag() {
        // The first display tag, or null when the list is empty.
        return getDisplayTagList().size() > 0?getDisplayTagList().get(0) : null;
    }

    public List<Tag> getDisplayTagList() {
        return mDisplayTagList;
    }

    public String getId() {
        // Returned raw, without the HTML decoding and trimming that getString applies.
        return mStringValues.get(FIELD_ID);
    }

    /**
     * <h1>Goal</h1> <h2>Get the image back for the article stub</h2> <p>This gets the first
     * image of the article.</p> <b>Implicitly: </b>The article id is returned
     * with the <i>getId()</i> call that can be used to store in memory this result
     */
    public Pair<String, Image> getImage() {
        Image image = null;

        if (mImageList != null && !mImageList.isEmpty()) { // if the list is not empty, take the first element
            image = mImageList.getImage(0);
        }

        return new Pair<>(getId(), image);
    }

    public ImageList getImageList() {
        return mImageList;
    }

    public String getInteractiveSectionTitle() {
        return mInteractiveSectionTitle;
    }

    public ArticleDisplayTemplate.Type getPreferredDisplayTemplateType() {
        return mPreferredDisplayTermplateType;
    }

    /**
     * Get the short description String from the ArticleStub
     */
    public String getShortDescription() {
        return getString(FIELD_SHORTDESC);
    }

    /**
     * * Get the string that corresponds to the given fieldName
     *
     * @return null will be returned if no corresponding string is found
     */
    public String getString(final String fieldName) {
        String retString = null;
        final String tempString = mStringValues.get(fieldName);
        if (tempString != null) {
            // Decodes entities and strips markup before trimming, e.g. "  A &amp; B<br> " becomes
            // "A & B".
            retString = Html.fromHtml(tempString).toString().trim();
        } else {
            retString = tempString;
        }
        return retString;
    }

    public String getStringWithHtml(final String fieldName) {
        String retString = null;
        final String tempString = mStringValues.get(fieldName);
        if (tempString != null) {
            // Markup is kept; only surrounding whitespace is removed.
            retString = tempString.trim();
        } else {
            retString = tempString;
        }
        return retString;
    }

    public Tag getTag() {
        // The first tag, or null when the list is empty.
        return getTagList().size() > 0 ? getTagList().get(0) : null;
    }

    public List<Tag> getTagList() {
        return mTagList;
    }

    /**
     * Get the title String from the ArticleStub
     */
    public String getTitle() {
        return (getString(FIELD_TITLE));
    }

    public ItemType getType() {
        return mType;
    }

    /**
     * Get the URL for an article
     *
     * @return the String value of the url of the article
     */
    public String getUrl() {
        return getUrl(false);
    }

    /**
     * Get the URL for an article
     *
     * @param addTracking bool flag for if we want to add custom tracking
     * @return the String value of the url of the article
     */
    public String getUrl(boolean addTracking) {
        // The URL is read raw, without HTML decoding or trimming, and tracking appends "?cid=app"
        // to it as is.
        String url = mStringValues.get(FIELD_URL);
        if (addTracking) {
            return addTracking(url);
        } else {
            return url;
        }
    }

    public boolean hasVideo() {
        return getBoolean(FIELD_HAS_VIDEO);
    }

    public boolean isMobileReady() {
        return getBoolean(FIELD_IS_MOBILE_READY);
    }

    public void setInteractiveSectionTitle(String interactiveSectionTitle) {
        mInteractiveSectionTitle = interactiveSectionTitle;
    }

    public void setPreferredDisplayTemplateType(ArticleDisplayTemplate.Type type) {
        mPreferredDisplayTermplateType = type;
    }
}
