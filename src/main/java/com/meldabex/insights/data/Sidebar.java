/*
 * A plain serializable holder for one sidebar item read from JSON. parseFromJson copies ten keys
 * into fields using the org.json opt accessors, so no key is required and a missing key never
 * throws. A missing text key becomes an empty string, a missing displayNumber becomes 0 and a
 * missing ISNGAT flag becomes false. The other methods are getters and setters that store and
 * return values without any checks.
 */
package com.meldabex.insights.data;

import java.io.Serializable;

import org.json.JSONObject;

public class Sidebar implements Serializable {

    /**
     * A fixed serial version id lets stored instances still deserialize after changes to the
     * class, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1989294033689992275L;
    // Field names

    public static final String JSON_HEADLINE = "headline";
    public static final String JSON_BODY = "body";
    public static final String JSON_DISPLAYNUMBER = "displayNumber";
    public static final String JSON_ASSET_ID = "assetId";
    public static final String JSON_IMAGE_URL = "imageURL";
    public static final String JSON_DESCRIPTION = "description";
    public static final String JSON_ISNGAT = "ISNGAT";
    public static final String JSON_BACKGROUND = "background";
    public static final String JSON_RENDERMODE = "renderMode";
    public static final String JSON_VIDEOID = "videoId";

    /**
     * These ten fields are the serialized state, so renaming them or changing their types affects
     * instances that were already stored.
     */
    private String headline;
    private String body;
    private int displayNumber;
    private String assetId;
    private String imageUrl;
    private String description;
    private boolean ISNGAT;
    private String background;
    private String renderMode;
    private String videoId;

    private static final String TAG = Sidebar.class.getSimpleName();


    public static Sidebar parseFromJson(final JSONObject json) {
        final Sidebar sideBar = new Sidebar();
        // Each opt call reads one key on its own, so a wrong type or an absent key for one field
        // does not stop the others from being read.
        sideBar.headline = json.optString(JSON_HEADLINE);
        sideBar.body = json.optString(JSON_BODY);
        // optInt also turns a numeric string such as "4" into 4; an absent or non-numeric value
        // gives 0, which cannot be told apart from a real 0.
        sideBar.displayNumber = json.optInt(JSON_DISPLAYNUMBER);
        sideBar.assetId = json.optString(JSON_ASSET_ID);
        sideBar.imageUrl = json.optString(JSON_IMAGE_URL);
        sideBar.description = json.optString(JSON_DESCRIPTION);
        // optBoolean accepts a JSON boolean or the strings "true" and "false" in any case;
        // anything else gives false.
        sideBar.ISNGAT = json.optBoolean(JSON_ISNGAT);
        sideBar.background = json.optString(JSON_BACKGROUND);
        sideBar.renderMode = json.optString(JSON_RENDERMODE);
        sideBar.videoId = json.optString(JSON_VIDEOID);
        return sideBar;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getBackground() { return background; }

    public String getBody() {
        return body;
    }

    public String getDescription() {
        return description;
    }

    public int getDisplayNumber() {
        return displayNumber;
    }

    public String getHeadline() {
        return headline;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRenderMode() { return renderMode; }

    public String getVideoId() { return videoId; }

    public boolean isISNGAT() {
        return ISNGAT;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setBackground(String background) { this.background = background; }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayNumber(int displayNumber) {
        this.displayNumber = displayNumber;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setISNGAT(boolean ISNGAT) {
        this.ISNGAT = ISNGAT;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRenderMode(String renderMode) { this.renderMode = renderMode; }

    public void setVideoId(String videoId) { this.videoId = videoId; }
}
