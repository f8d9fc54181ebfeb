/*
 * Callback for reporting a topic id being selected or deselected.
 */
package com.meldabex.insights.account;

public interface TopicSelected {
    void selectTopic(String id, boolean selected);
}
