/*
 * Holds the nullable string fields shared by the content types, with Gson reading and writing each
 * one through the JSON key named in its SerializedName annotation. Each field is a plain get/set
 * pair with no checks or trimming, so values stay exactly as they appear in the JSON and a missing
 * key leaves the field null.
 */
package com.meldabex.insights.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * This class holds the keys which are common across all the content types
 */
public class CommonContentFields {

    /**
     * These serialized names match keys that CerosInteractive recognises, except that body has no
     * field here; the fields are protected, so subclasses can read them directly.
     */
    @SerializedName("assetId")
    @Nullable
    protected String assetId;
    @SerializedName("displayNumber")
    @Nullable
    protected String displayNumber;
    @SerializedName("contentType")
    @Nullable
    protected String contentType;
    @SerializedName("eyebrow")
    @Nullable
    protected String eyebrow;
    @SerializedName("headline")
    @Nullable
    protected String headline;
    @SerializedName("description")
    @Nullable
    protected String description;

    /**
     * Getters return the stored value as is, null included, and setters accept null to clear a
     * field.
     */
    @Nullable
    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(@Nullable String assetId) {
        this.assetId = assetId;
    }

    @Nullable
    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(@Nullable String displayNumber) {
        this.displayNumber = displayNumber;
    }

    @Nullable
    public String getContentType() {
        return contentType;
    }

    public void setContentType(@Nullable String contentType) {
        this.contentType = contentType;
    }

    @Nullable
    public String getEyebrow() {
        return eyebrow;
    }

    public void setEyebrow(@Nullable String eyebrow) {
        this.eyebrow = eyebrow;
    }

    @Nullable
    public String getHeadline() {
        return headline;
    }

    public void setHeadline(@Nullable String headline) {
        this.headline = headline;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }
}
