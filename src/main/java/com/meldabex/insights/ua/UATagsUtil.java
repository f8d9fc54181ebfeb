/*
 * Mirrors app state into Urban Airship channel tags. Each topic setter replaces its list's
 * previous tags by removing them all and then adding the new ones.
 */
package com.meldabex.insights.ua;

import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.List;

/** Urban Airship channel tags: user category, current page and topics. */
public final class UATagsUtil {

    /**
     * These hold the tags last applied for each list, so the next set call knows what to remove;
     * both start empty.
     */
    private static List<String> subscribedTopicTags = new ArrayList<>();
    private static List<String> exploreTopicTags = new ArrayList<>();

    private UATagsUtil() {
    }

    public static void addTag(String tag) {
        UAirship.shared().getChannel().editTags().addTag(tag).apply();
    }

    public static void removeTag(String tag) {
        UAirship.shared().getChannel().editTags().removeTag(tag).apply();
    }

    public static void setSubscribedTopicTags(ArrayList<String> tags) {
        subscribedTopicTags = replaceTags(subscribedTopicTags, tags);
    }

    public static void setExploreTopicTags(ArrayList<String> tags) {
        exploreTopicTags = replaceTags(exploreTopicTags, tags);
    }

    private static List<String> replaceTags(List<String> previous, List<String> tags) {
        for (String tag : previous) {
            removeTag(tag);
        }
        for (String tag : tags) {
            addTag(tag);
        }
        // A copy is stored, so later changes to the caller's list do not alter what the next
        // replacement removes.
        return new ArrayList<>(tags);
    }
}
