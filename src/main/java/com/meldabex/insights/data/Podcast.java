/*
 * Holds the two podcast links of a content item on top of the shared content fields. Gson fills
 * both nullable URL fields from JSON keys of the same names, and the getters and setters read and
 * write them directly.
 */
package com.meldabex.insights.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Podcast extends CommonContentFields implements Serializable {
    private static final long serialVersionUID=7056608097370199320L;
    private static final String TAG = Podcast.class.getSimpleName();

    /**
     * Link to itunes where the podcast is available.
     */
    @SerializedName("itunesURL")
    @Nullable
    private String itunesURL;

    /**
     * Nullable like the iTunes link, so either getter can return null when the JSON lacked the
     * key.
     */
    @SerializedName("mediaURL")
    @Nullable
    private String mediaURL;

    public String getItunesUrl() {
        return this.itunesURL;
    }

    public String getMediaUrl() {
        return this.mediaURL;
    }

    public void setItunesUrl(String itunesUrl) {
        itunesURL = itunesUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        mediaURL = mediaUrl;
    }

}
