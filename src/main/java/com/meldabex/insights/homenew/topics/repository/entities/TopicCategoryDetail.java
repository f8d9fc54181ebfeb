/*
 * Gson-mapped model of one topic category from the topics reply, holding its id, name, url key,
 * subscription flags and child topics.
 */
package com.meldabex.insights.homenew.topics.repository.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TopicCategoryDetail {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("urlKey")
    private String urlKey;

    @SerializedName("allowSubscription")
    private boolean allowSubscription;

    @SerializedName("subscribed")
    private boolean subscribed;

    @SerializedName("items")
    private List<TopicDetail> items;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a new empty list instead of null when the JSON had no items, so callers can iterate
     * without a null check; that empty list is not stored.
     */
    public List<TopicDetail> getItems() {
        if (items != null) {
            return items;
        } else {
            return new ArrayList<>();
        }
    }
}
