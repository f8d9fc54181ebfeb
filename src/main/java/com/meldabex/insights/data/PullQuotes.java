/*
 * Carries the pull-quote display settings of a content item alongside the shared content fields.
 * Gson fills a citation, an on/off flag and a render mode from capitalized JSON keys, and plain
 * getters and setters expose them.
 */
package com.meldabex.insights.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PullQuotes extends CommonContentFields implements Serializable {
    private static final long serialVersionUID=2046414848176028841L;
    private static final String TAG = PullQuotes.class.getSimpleName();

    @SerializedName("Citation")
    @Nullable
    private String Citation;

    /**
     * A primitive rather than a nullable field, so a missing EnableQuotes key leaves it false.
     */
    @SerializedName("EnableQuotes")
    private boolean EnableQuotes;

    /**
     * Kept as the raw string from the JSON, with no mapping to fixed values.
     */
    @SerializedName("RenderMode")
    @Nullable
    private String RenderMode;

    @Nullable
    public String getCitation() {
        return this.Citation;
    }

    public boolean getEnableQuotes() {
        return this.EnableQuotes;
    }

    @Nullable
    public String getRenderMode() {
        return this.RenderMode;
    }

    public void setCitation(@Nullable String citation) {
        Citation = citation;
    }

    public void setEnableQuotes(boolean enableQuotes) {
        EnableQuotes = enableQuotes;
    }

    public void setRenderMode(@Nullable String renderMode) {
        RenderMode = renderMode;
    }
}
