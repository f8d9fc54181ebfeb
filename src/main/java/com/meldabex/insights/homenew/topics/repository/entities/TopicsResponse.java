/*
 * Gson model of the topics endpoint reply that turns its navigation items into a map from item id
 * to a category list. getTopicsByCategory looks up each navigation item's id in a table of four
 * parsers. Two of them return the item's already-decoded category list. The other two re-serialise
 * the whole item to JSON and read it back as a single TopicCategoryDetail. Items whose id has no
 * parser are dropped, and the map stays empty unless success is true.
 */
package com.meldabex.insights.homenew.topics.repository.entities;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicsResponse {
    @SerializedName("error")
    private String error;

    @SerializedName("localizedError")
    private String localizedError;

    @SerializedName("success")
    private boolean success;

    @SerializedName("response")
    private Response response;

    /**
     * Rebuilt on every getTopicsByCategory call, and filled only when the reply succeeded with
     * navigation items.
     */
    private Map<String, TopicsResponse.TopicParser> parsers;

    public Map<String, List<TopicCategoryDetail>> getTopicsByCategory() {
        // Stays empty when success is false or navigationItems is null, so callers get an empty
        // map instead of null.
        Map<String, List<TopicCategoryDetail>> homeItems = new HashMap<>();

        if (success && response.navigationItems != null) {
            parsers = new HashMap<>();

            parsers.put("{6A56A827-AC1A-419B-B2E0-3BCA538A0FB7}", responseItem -> readItems(responseItem));

            parsers.put("{A5A6B183-4D2B-4B5E-8ED4-37B8DDA33A41}", responseItem -> readSubItems(responseItem));

            parsers.put("{DF5E489E-EFB9-47E4-BDA4-929D4494F054}", responseItem -> parseCategoryGsonAlt(responseItem));

            parsers.put("{E764B1C8-035B-4354-917B-13B6D0DF0CE6}", responseItem -> parseCategoryGson(responseItem));

            for (ResponseItem responseObject : response.navigationItems) {
                TopicParser parser = parsers.get(responseObject.id);
                if (parser != null) {
                    List<TopicCategoryDetail> items = parser.parse(responseObject);
                    // Keyed by item id, so a later item with the same id replaces the earlier
                    // list.
                    homeItems.put(responseObject.id, items);
                }
            }
        }

        return homeItems;
    }

    private List<TopicCategoryDetail> readItems(ResponseItem responseItem) {
        return responseItem.items;
    }

    private List<TopicCategoryDetail> readSubItems(ResponseItem responseItem) {
        return responseItem.items;
    }

    private List<TopicCategoryDetail> parseCategoryGson(ResponseItem responseObject) {
        Gson gson = new Gson();
        // Round-trips through JSON so the item's name, id and items land in the matching
        // TopicCategoryDetail fields. Fields that ResponseItem lacks, such as urlKey and both
        // flags, keep their defaults.
        String json = gson.toJson(responseObject);
        TopicCategoryDetail item = gson.fromJson(json, TopicCategoryDetail.class);
        List<TopicCategoryDetail> homeItems = new ArrayList();
        homeItems.add(item);
        return homeItems;
    }

    private List<TopicCategoryDetail> parseCategoryGsonAlt(ResponseItem responseObject) {
        Gson gson = new Gson();
        String json = gson.toJson(responseObject);
        TopicCategoryDetail item = gson.fromJson(json, TopicCategoryDetail.class);
        List<TopicCategoryDetail> homeItems = new ArrayList();
        homeItems.add(item);
        return homeItems;
    }

    public static class ResponseItem {
        @SerializedName("name")
        private String name;

        @SerializedName("id")
        private String id;

        @SerializedName("items")
        private List<TopicCategoryDetail> items;
    }

    private interface TopicParser {
        List<TopicCategoryDetail> parse(ResponseItem responseObject);
    }

    public static class Response {
        @SerializedName("navigationItems")
        private List<ResponseItem> navigationItems;
    }
}
