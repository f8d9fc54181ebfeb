/*
 * Records one user interaction with an article: its id, a timestamp and a UserAction. The record
 * converts to and from JSON, storing the action as its integer value through getValue and reading
 * it back through UserAction.getAction.
 */
package com.meldabex.insights.data;

import com.meldabex.insights.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article that the user has read.
 */
public class ReadArticle implements Serializable {
    private static final String TAG = ReadArticle.class.getSimpleName();
    private String mArticleId;
    private long mTimestamp;

    public static final String KEY_TS = "timestamp";
    public static final String KEY_ID = "articleId";
    public static final String KEY_ACTION = "action";

    private UserAction mAction;

    public ReadArticle(long readTime, String articleId, UserAction action) {
        mTimestamp = readTime;
        mArticleId = articleId;
        mAction = action;
    }

    /**
     * Missing keys do not throw: the timestamp becomes 0, the article id null, and the action
     * whatever getAction returns for 0.
     */
    public static ReadArticle fromJson(JSONObject json) {
        long timestamp = json.optLong(KEY_TS);
        String articleId = json.optString(KEY_ID, null);
        UserAction action = UserAction.getAction(json.optInt(KEY_ACTION));
        return new ReadArticle(timestamp, articleId, action);
    }

    public UserAction getAction() {
        return mAction;
    }

    public String getArticleId() {
        return mArticleId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Returns null instead of throwing when a value cannot be put, so callers must check for null.
     */
    public JSONObject toJson() {
        JSONObject json;

        try {
            json = new JSONObject();
            json.put(KEY_TS, mTimestamp);
            json.put(KEY_ID, mArticleId);
            json.put(KEY_ACTION, mAction.getValue());
        } catch (JSONException ex) {
            json = null;
            Log.verbose(TAG, "Could not create json.", ex);
        }
        return json;
    }
}
