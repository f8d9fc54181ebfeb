/*
 * Holds the content of one statement block, filled by Gson from JSON whose keys are capitalized
 * ("Title", "Citation", "RenderMode" and so on) and mapped to these fields through
 * @SerializedName. It adds its own fields on top of those inherited from CommonContentFields. It
 * is Serializable, so a whole instance can be passed or stored as one unit. The getters and
 * setters only read and write the fields; nothing is checked or converted.
 */
package com.meldabex.insights.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatementDisruptor extends CommonContentFields implements Serializable {
    private static final String TAG = StatementDisruptor.class.getSimpleName();

    @SerializedName("Title")
    @Nullable
    private String title;
    @SerializedName("Citation")
    @Nullable
    private String citation;
    @SerializedName("EyebrowText")
    @Nullable
    private String eyebrowText;
    /**
     * A primitive, so when the JSON has no "EnableQuotes" key Gson leaves it at false rather than
     * null.
     */
    @SerializedName("EnableQuotes")
    private boolean enableQuotes;
    @SerializedName("Background")
    @Nullable
    private String background;
    @SerializedName("RenderMode")
    @Nullable
    private String renderMode;
    /**
     * Kept as the raw JSON string; nothing here parses it to a number, so callers must convert it
     * themselves and handle null.
     */
    @SerializedName("BackgroundOpacity")
    @Nullable
    private String backgroundOpacity;
    @SerializedName("VideoID")
    @Nullable
    private String videoID;
    /**
     * A nested object that Gson deserializes into the Image type; it is null when the JSON carries
     * no "Image" key.
     */
    @SerializedName("Image")
    @Nullable
    private Image image;

    @Nullable
    public String getBackground() {
        return background;
    }

    @Nullable
    public String getBackgroundOpacity() {
        return backgroundOpacity;
    }

    @Nullable
    public String getCitation() {
        return citation;
    }

    @Nullable
    public String getEyebrowText() {
        return eyebrowText;
    }

    @Nullable
    public Image getImage() {
        return image;
    }

    @Nullable
    public String getRenderMode() {
        return renderMode;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getVideoID() {
        return videoID;
    }

    public boolean isEnableQuotes() {
        return enableQuotes;
    }

    public void setBackground(@Nullable String background) {
        this.background = background;
    }

    public void setBackgroundOpacity(@Nullable String backgroundOpacity) {
        this.backgroundOpacity = backgroundOpacity;
    }

    public void setCitation(@Nullable String citation) {
        this.citation = citation;
    }

    public void setEnableQuotes(boolean enableQuotes) {
        this.enableQuotes = enableQuotes;
    }

    public void setEyebrowText(@Nullable String eyebrowText) {
        this.eyebrowText = eyebrowText;
    }

    public void setImage(@Nullable Image image) {
        this.image = image;
    }

    public void setRenderMode(@Nullable String renderMode) {
        this.renderMode = renderMode;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public void setVideoID(@Nullable String videoID) {
        this.videoID = videoID;
    }
}
