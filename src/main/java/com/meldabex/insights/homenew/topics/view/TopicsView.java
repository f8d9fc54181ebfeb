/*
 * Display contract for the topics screen: it shows or refreshes topic lists, shows or hides the
 * sign-up prompt, and opens the destination for a chosen TopicItem.
 */
package com.meldabex.insights.homenew.topics.view;

import java.util.List;

public interface TopicsView {
    void openEditorsChoice(TopicItem item);

    void hideSignUp();

    void showAllTopics(List<TopicItem> processedItems);

    void showSignUp();

    void openSpecialCollection(TopicItem item);

    void showYourTopics(List<TopicItem> yourTopics);

    void openBrowseNavItem(TopicItem item);

    void openMostPopular(TopicItem item);

    void updateAllTopics(List<TopicItem> allTopics);

    void openCollection(TopicItem item);

    void openTopicsActivity();
}
