/*
 * Holds one video's catalog id, headline, article link, duration in milliseconds and thumbnail
 * URL, filled from JSON by Gson under renamed keys, and formats the duration for display.
 */
package com.meldabex.insights.video.modal;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;
import com.meldabex.insights.tools.StringUtils;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class VideoDetail implements Serializable {
    @SerializedName("brightcoveVideoId")
    private String videoId;
    @SerializedName("headline")
    private String headline;
    @SerializedName("articleUrl")
    private String articleUrl;


    /**
     * Without SerializedName, Gson reads these two fields from JSON keys that match the field
     * names.
     */
    private long duration;
    private String thumbnailUrl;

    /**
     * Splits the millisecond duration into whole minutes and leftover seconds without rolling over
     * into hours, so 3,725,000 ms gives 62 minutes with 5,000 ms left, formatted as "62:05".
     */
    @SuppressLint("DefaultLocale")
    public String getFormattedDuration() {
        long durationInMillis = duration;
        // Calculate duration components
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMillis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationInMillis - (minutes * 60 * 1000));

        return String.format("%d:%02d", minutes, seconds);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {

        this.thumbnailUrl = thumbnailUrl;
    }

    public long getDuration() {
        return duration;
    }

    public String getHeadline() {
        return headline;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Trims surrounding whitespace from the id; a null id throws NullPointerException here.
     */
    public String getVideoId() {
        return videoId.trim();
    }

    public boolean hasArticleUrl() {
        return !StringUtils.isEmpty(articleUrl);
    }
}
