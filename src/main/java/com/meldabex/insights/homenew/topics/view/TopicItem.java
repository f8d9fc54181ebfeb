/*
 * Mutable view model for one row of the topics screen. It carries the id, title, feed key,
 * subscription state and a header flag, each read back through its getter or is-method.
 */
package com.meldabex.insights.homenew.topics.view;

public class TopicItem {
    private String id;
    private String title;
    private String feedKey;
    /**
     * Every field starts as null or false and changes only through its setter. Nothing links
     * subscribed to allowSubscription, so callers must set both consistently.
     */
    private boolean allowSubscription;
    private boolean subscribed;
    private boolean header;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAllowSubscription(boolean allowSubscription) {
        this.allowSubscription = allowSubscription;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getFeedKey() {
        return feedKey;
    }

    public void setFeedKey(String feedKey) {
        this.feedKey = feedKey;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isAllowSubscription() {
        return allowSubscription;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
