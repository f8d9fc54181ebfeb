/*
 * Gson target for one topic: the JSON key "name" fills title, "urlKey" fills feedKey, and the
 * other keys map to fields of the same name. Missing booleans stay false and missing strings stay
 * null.
 */
package com.meldabex.insights.homenew.topics.repository.entities;

import com.google.gson.annotations.SerializedName;

public class TopicDetail {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String title;

    @SerializedName("urlKey")
    private String feedKey;

    @SerializedName("allowSubscription")
    private boolean allowSubscription;

    @SerializedName("subscribed")
    private boolean subscribed;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFeedKey() {
        return feedKey;
    }

    public boolean isAllowSubscription() {
        return allowSubscription;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
