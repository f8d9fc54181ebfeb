package com.meldabex.insights.readinglist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One reading list change (action on an article at a time) sent to the reading list update URL.
 */
public class ReadingListArticle {

    @SerializedName("timestamp")
    @Expose
    private long timestamp;

    @SerializedName("action")
    @Expose
    private int action;

    @SerializedName("articleId")
    @Expose
    private String articleId;

    public ReadingListArticle(long timestamp, int action, String articleId) {
        this.timestamp = timestamp;
        this.action = action;
        this.articleId = articleId;
    }

    public String getArticleId() {
        return articleId;
    }
}
