package com.meldabex.insights.account;

public interface TopicSelected {
    void selectTopic(String camelName, boolean isSubscribe);
}
