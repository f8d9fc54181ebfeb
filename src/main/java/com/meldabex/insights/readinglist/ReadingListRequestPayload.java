/*
 * Wraps the article list so that Gson serializes it as the request body under the "articles" key.
 */
package com.meldabex.insights.readinglist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReadingListRequestPayload {

    @SerializedName("articles")
    @Expose
    private List<ReadingListArticle> articles;

    public ReadingListRequestPayload(List<ReadingListArticle> articles) {
        this.articles = articles;
    }

}
