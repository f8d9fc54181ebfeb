/*
 * Stores the user's topic count as an int under "topicsCount" in a private SharedPreferences file
 * reached through the application context, so the value survives restarts; a count that was never
 * written reads as 0.
 */
package com.meldabex.insights.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldabex.insights.MeldaBexApp;

/**
 * Singleton keeping the number of topics the user subscribed to (cleared on logout).
 */
public class TopicsManager {

    private TopicsManager() {
    }

    public static TopicsManager getInstance() {
        return SingletonHolder.instance;
    }

    public int getTopicsCount() {
        return getPreferences().getInt("topicsCount", 0);
    }

    public void setTopicsCount(int topicsCount) {
        // apply writes to disk in the background, but a following getTopicsCount already sees the
        // new value in memory.
        getPreferences().edit().putInt("topicsCount", topicsCount).apply();
    }

    private SharedPreferences getPreferences() {
        return MeldaBexApp.getAppContext().getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE);
    }

    static class SingletonHolder {
        public static final TopicsManager instance = new TopicsManager();

        private SingletonHolder() {
        }
    }
}
