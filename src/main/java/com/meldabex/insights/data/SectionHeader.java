/*
 * Holds a section header read from a JSON object: a fixed set of text fields kept in a map by
 * their JSON key, plus one nested image. fromDocument walks every key of the object. It trims and
 * stores the values of known text keys, parses the Image key through Image.fromDocument and
 * ignores all other keys. Getters read the text back by key, and getImageUrl builds a sized image
 * URL from width and aspect-ratio resources.
 */
package com.meldabex.insights.data;

import com.meldabex.insights.R;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.util.ImageUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionHeader implements Serializable {
    private static final long serialVersionUID = 2046414848176028842L;
    private static final String TAG = PullQuotes.class.getSimpleName();
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_ASSET_ID = "assetId";
    public static final String FIELD_DISPLAY_NUM = "displayNumber";
    public static final String FIELD_BACKGROUND = "Background";
    public static final String FIELD_EYEBROW_TEXT = "EyebrowText";
    public static final String FIELD_HEADLINE = "Headline";
    public static final String FIELD_VIDEOID = "VideoId";
    public static final String FIELD_IMAGE = "Image";
    public static final String FIELD_FOREGROUND_OPACITY = "foregroundOpacity";

    /**
     * Keys whose values are stored as text. A key not listed here or in sKnownImageField is
     * dropped during parsing.
     */
    private static final HashSet<String> sKnownStringFields = new HashSet<String>();
    static {
        sKnownStringFields.add(FIELD_ASSET_ID);
        sKnownStringFields.add(FIELD_DESCRIPTION);
        sKnownStringFields.add(FIELD_DISPLAY_NUM);
        sKnownStringFields.add(FIELD_BACKGROUND);
        sKnownStringFields.add(FIELD_EYEBROW_TEXT);
        sKnownStringFields.add(FIELD_HEADLINE);
        sKnownStringFields.add(FIELD_VIDEOID);
        sKnownStringFields.add(FIELD_FOREGROUND_OPACITY);
    }
    private static final HashSet<String> sKnownImageField = new HashSet<String>();
    static {
        sKnownImageField.add(FIELD_IMAGE);
    }

    private HashMap<String, String> mStringValues = new HashMap<String, String>();
    /**
     * Starts as an empty Image, so getImageExtension has an object to call when the JSON had no
     * image key.
     */
    private Image sectionHeaderImage = new Image();

    // parse JSON document and create an object from this JSON
    public static SectionHeader fromDocument(JSONObject json) throws JSONException {
        SectionHeader obj = new SectionHeader();
        JSONArray names = json.names();
        for (int i = 0; i < names.length(); i += 1) {
            String field = names.getString(i);

            if (sKnownStringFields.contains(field)) {
                // Values are trimmed here on parse, and getString trims them again when they are
                // read back.
                String value = json.getString(field);
                if (value != null) {
                    value = value.trim();
                }
                obj.putString(field, value);
            }
            if (sKnownImageField.contains(field)) {
                // The image value must be a JSON object; getJSONObject throws JSONException
                // otherwise, which aborts the whole parse.
                obj.setImage(Image.fromDocument(json.getJSONObject(field)));
            }
        }
        return obj;
    }

    private void putString(String key, String value) {
        mStringValues.put(key, value);
    }

    private void setImage(Image image) {
        sectionHeaderImage = image;
    }

    public String getAssetId() {
        return getString(FIELD_ASSET_ID);
    }

    public Image getImage() {
        return sectionHeaderImage;
    }

    public String getImageExtension() {
        return sectionHeaderImage.getFileExtension();
    }

    /**
     * Returns null when there is no image or it has no URL. Otherwise the featured width and
     * aspect ratio come from the resource provider and are handed with the media URL to
     * ImageUtil.buildImageUrl.
     */
    public String getImageUrl(ResourceProvider resourceProvider) {
        String imageUrl = null;
        Image content = getImage();
        if (content != null && content.hasUrl()) {
            int width = resourceProvider.getIntegerResource(R.integer.image_featured_width);
            String aspectRatio = resourceProvider.getStringResource(R.string.image_featured_aspect_ratio);
            imageUrl = ImageUtil.buildImageUrl(content.getMediaURL(), width, aspectRatio);
        }

        return imageUrl;
    }

    /**
     * Returns null for a key that was never stored, including any key outside sKnownStringFields.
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
