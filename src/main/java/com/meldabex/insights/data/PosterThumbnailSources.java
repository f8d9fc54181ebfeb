/*
 * Gson binding that maps the JSON "src" key onto FIELD_SRC, with @Expose marking it for Gson's
 * annotation-filtered mode.
 */
package com.meldabex.insights.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PosterThumbnailSources {
    @SerializedName("src")
    @Expose
    String FIELD_SRC;

    public String getFIELD_SRC() {
        return FIELD_SRC;
    }

    public void setFIELD_SRC(String FIELD_SRC) {
        this.FIELD_SRC = FIELD_SRC;
    }
}
