/*
 * Holds one video's metadata, mapped by Gson from JSON keys such as account_id, sources and
 * poster_sources, with a plain getter and setter for each field. getThumbnailUrl picks a poster
 * URL from the poster source list and prefers one that starts with https.
 */
package com.meldabex.insights.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BrightcoveVideo implements Serializable {

    private static final long serialVersionUID = 4351388477807897087L;
    private static final String TAG = BrightcoveVideo.class.getSimpleName();

    /**
     * SerializedName ties each field to its JSON key, and Expose marks it for a Gson instance
     * configured to handle only exposed fields.
     */
    @Expose
    @SerializedName("account_id")
    String FIELD_ACCOUNT_ID;

    /**
     * Has no Expose or SerializedName, so a Gson instance limited to exposed fields leaves it at
     * the empty string unless its setter is called.
     */
    String FIELD_ANCHOR_ASSET_ID="";

    @Expose
    @SerializedName("description")
    String FIELD_DESCRIPTION;

    @Expose
    @SerializedName("id")
    String FIELD_ID;

    @Expose
    @SerializedName("name")
    String FIELD_NAME;

    @Expose
    @SerializedName("poster_sources")
    List<PosterThumbnailSources> FIELD_POSTER_SRC;

    @Expose
    @SerializedName("sources")
    List<VideoSource> FIELD_SOURCES;

    @Expose
    @SerializedName("thumbnail_sources")
    List<PosterThumbnailSources> FIELD_THUMBNAIL_SRC;

    /**
     * A primitive long, so a missing duration key leaves it at 0.
     */
    @Expose
    @SerializedName("duration")
    long duration;


    public long getDuration() {
        return duration;
    }
    public String getFIELD_ACCOUNT_ID() {
        return FIELD_ACCOUNT_ID;
    }

    public String getFIELD_ANCHOR_ASSET_ID() {
        return FIELD_ANCHOR_ASSET_ID;
    }

    public String getFIELD_DESCRIPTION() {
        return FIELD_DESCRIPTION;
    }

    public String getFIELD_ID() {
        return FIELD_ID;
    }

    public String getFIELD_NAME() {
        return FIELD_NAME;
    }

    public List<PosterThumbnailSources> getFIELD_POSTER_SRC() {
        return FIELD_POSTER_SRC;
    }

    public List<VideoSource> getFIELD_SOURCES() {
        return FIELD_SOURCES;
    }

    public List<PosterThumbnailSources> getFIELD_THUMBNAIL_SRC() {
        return FIELD_THUMBNAIL_SRC;
    }

    public String getThumbnailUrl() {
        // Use the first poster source if it is https, otherwise fall back to the second one if there is one
        if (getFIELD_POSTER_SRC() == null || getFIELD_POSTER_SRC().isEmpty()) {
            // A null or empty poster list yields null, so callers must handle a missing thumbnail.
            return null;
        }
        String url = getFIELD_POSTER_SRC().get(0).getFIELD_SRC();
        // Falls back to the second entry only when the first does not start with https and a
        // second one exists. The second URL is returned without a scheme check of its own. With a
        // single non-https entry, that entry is returned.
        if(!url.startsWith("https") && getFIELD_POSTER_SRC().size() > 1) {
            url = getFIELD_POSTER_SRC().get(1).getFIELD_SRC();
        }
        return url;
    }

    public void setFIELD_ACCOUNT_ID(String FIELD_ACCOUNT_ID) {
        this.FIELD_ACCOUNT_ID = FIELD_ACCOUNT_ID;
    }

    public void setFIELD_ANCHOR_ASSET_ID(String FIELD_ANCHOR_ASSET_ID) {
        this.FIELD_ANCHOR_ASSET_ID = FIELD_ANCHOR_ASSET_ID;
    }

    public void setFIELD_DESCRIPTION(String FIELD_DESCRIPTION) {
        this.FIELD_DESCRIPTION = FIELD_DESCRIPTION;
    }

    public void setFIELD_ID(String FIELD_ID) {
        this.FIELD_ID = FIELD_ID;
    }

    public void setFIELD_NAME(String FIELD_NAME) {
        this.FIELD_NAME = FIELD_NAME;
    }

    public void setFIELD_POSTER_SRC(List<PosterThumbnailSources> FIELD_POSTER_SRC) {
        this.FIELD_POSTER_SRC = FIELD_POSTER_SRC;
    }

    public void setFIELD_SOURCES(List<VideoSource> FIELD_SOURCES) {
        this.FIELD_SOURCES = FIELD_SOURCES;
    }

    public void setFIELD_THUMBNAIL_SRC(List<PosterThumbnailSources> FIELD_THUMBNAIL_SRC) {
        this.FIELD_THUMBNAIL_SRC = FIELD_THUMBNAIL_SRC;
    }
}
