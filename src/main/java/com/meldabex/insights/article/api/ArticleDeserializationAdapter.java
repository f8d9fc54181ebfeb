/*
 * Turns a Gson JsonElement into an Article by writing the element back out as a JSON string and
 * handing that string to Article.fromJson. deserialize simply delegates to parseArticle.
 */
package com.meldabex.insights.article.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.meldabex.insights.data.Article;
import com.meldabex.insights.util.Log;

import java.lang.reflect.Type;

import org.json.JSONException;

public class ArticleDeserializationAdapter implements JsonDeserializer {

    public Article parseArticle(JsonElement json) {
        try {
            return Article.fromJson(json.toString());
        } catch (JSONException e) {
            Log.error("ArticleDeserializationAdapter", "Error parsing article response", e);
            // A JSONException from parsing is logged and swallowed, so a malformed article yields
            // null here and deserialize returns null as well.
            return null;
        }
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseArticle(json);
    }
}
