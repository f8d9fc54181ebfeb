/*
 * Holds the text of a biography box as plain strings and builds one from a JSON object.
 * parseFromJson reads each field by its key constant and stores it through the matching setter.
 * Callers then read the values back through the getters. The class is Serializable, so an instance
 * can be stored or passed whole with its ten string fields.
 */
package com.meldabex.insights.data;

import java.io.Serializable;

import org.json.JSONObject;

public class BioBox implements Serializable {

    /**
     * Keeping this value fixed lets instances serialized earlier still deserialize after
     * compatible edits to the class; changing it makes those older streams fail to load.
     */
    private static final long serialVersionUID = -3238080173620902545L;
    private static final String TAG = BioBox.class.getSimpleName();


    //Render Modes.
    public static final String RENDER_MODE_DESCRIPTION_ONLY = "Description Only";
    /**
     * parseFromJson stores whatever render mode string the JSON holds; nothing in this class
     * checks it against these two values.
     */
    public static final String RENDER_MODE_FULLY_DETAILED = "Detailed";


    /**
     * JSON fields.
     */
    public static final String JSON_VITAL_STATS = "vitalStats";
    public static final String JSON_CAREER_HIGHLIGHTS = "careerHighlights";
    public static final String JSON_ASSET_ID = "assetId";
    public static final String JSON_RENDER_MODE = "renderMode";
    public static final String JSON_DESCRIPTION = "description";
    public static final String JSON_FULL_NAME = "fullName";
    public static final String JSON_FAST_FACTS = "fastFacts";
    public static final String JSON_EDUCATION  = "education";
    public static final String JSON_DISPLAY_NUMBER = "displayNumber";
    /**
     * The JSON key is spelled "imageURL", while the field and accessors use imageUrl, so renaming
     * either side must keep this key unchanged.
     */
    public static final String JSON_IMAGE_URL = "imageURL";


    /**
     * Every field is a String, even the display number and image address, so no parsing or type
     * conversion happens here.
     */
    private String vitalStats;
    private String careerHighlights;
    private String assetId;
    private String renderMode;
    private String description;
    private String fullName;
    private String fastFacts;

    private String education;
    private String displayNumber;
    private String imageUrl;

    public BioBox()
    {

    }


    /** Parse JSON to BioBox **/
    public static BioBox parseFromJson(JSONObject bioBoxJson)
    {
        BioBox bioBox = new BioBox();

        // A null input yields null rather than an empty BioBox, so callers must check the result
        // before using it.
        if (bioBoxJson == null)
        {
            return null;
        }

        // optString does not throw for a missing key; it returns an empty string, so absent fields
        // become "" rather than null.
        bioBox.setVitalStats(bioBoxJson.optString(JSON_VITAL_STATS));
        bioBox.setCareerHighlights(bioBoxJson.optString(JSON_CAREER_HIGHLIGHTS));
        bioBox.setAssetId(bioBoxJson.optString(JSON_ASSET_ID));
        // For example, {"renderMode":"Detailed"} sets renderMode to the same text as
        // RENDER_MODE_FULLY_DETAILED, while any other value is stored as is.
        bioBox.setRenderMode(bioBoxJson.optString(JSON_RENDER_MODE));
        bioBox.setDescription(bioBoxJson.optString(JSON_DESCRIPTION));
        bioBox.setFullName(bioBoxJson.optString(JSON_FULL_NAME));
        bioBox.setFastFacts(bioBoxJson.optString(JSON_FAST_FACTS));
        bioBox.setEducation(bioBoxJson.optString(JSON_EDUCATION));
        bioBox.setDisplayNumber(bioBoxJson.optString(JSON_DISPLAY_NUMBER));
        bioBox.setImageUrl(bioBoxJson.optString(JSON_IMAGE_URL));

        return bioBox;
    }

    /**
     * Getters return the stored strings directly, which may be null only when set that way through
     * a setter.
     */
    public String getAssetId() {
        return assetId;
    }

    public String getCareerHighlights() {
        return careerHighlights;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public String getEducation() {
        return education;
    }

    public String getFastFacts() {
        return fastFacts;
    }

    public String getFullName() {
        return fullName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRenderMode() {
        return renderMode;
    }

    public String getVitalStats() {
        return vitalStats;
    }

    /**
     * Setters store their argument as given with no checks, so null or any text is accepted.
     */
    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setCareerHighlights(String careerHighlights) {
        this.careerHighlights = careerHighlights;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setFastFacts(String fastFacts) {
        this.fastFacts = fastFacts;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRenderMode(String renderMode) {
        this.renderMode = renderMode;
    }

    public void setVitalStats(String vitalStats) {
        this.vitalStats = vitalStats;
    }

}
