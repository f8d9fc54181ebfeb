/*
 * Holds in-memory app state behind one lazily created shared instance. Home pages go out on a
 * stream that replays every page, configuration strings on a stream that keeps only the latest
 * value, and saved articles and topic categories sit in plain fields. Each reset method completes
 * the old stream and swaps in a new one. Anyone holding the old reference gets completion and must
 * call the getter again to see later values.
 */
package com.meldabex.insights.bootstrap.repository;

import com.meldabex.insights.data.HomePage;
import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleDetail;
import com.meldabex.insights.homenew.topics.repository.entities.TopicCategoryDetail;

import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.ReplaySubject;

import java.util.List;
import java.util.Map;

public class RuntimeAppCache {

    private static RuntimeAppCache instance;

    /**
     * Gates resetHomePageCache: only setActive sets it true and a reset sets it back to false, so
     * a second reset with no setActive in between does nothing.
     */
    private boolean isActive;

    /**
     * Each new subscriber receives every page pushed since this subject was created.
     */
    private ReplaySubject<HomePage> homePageSubject;
    /**
     * A new subscriber receives only the most recent config string, then each later one.
     */
    private BehaviorSubject<String> configSubject;

    private List<SavedArticleDetail> savedArticles;
    private Map<String, List<TopicCategoryDetail>> topicCategories;

    public RuntimeAppCache() {
        this.homePageSubject = ReplaySubject.create();
        this.configSubject = BehaviorSubject.create();
        this.isActive = false;
    }

    public static RuntimeAppCache getInstance() {
        // Locking on the class makes the null check and the creation one step, so concurrent first
        // calls share one instance.
        synchronized (RuntimeAppCache.class) {
            if (instance == null) {
                instance = new RuntimeAppCache();
            }

            return instance;
        }
    }

    public void resetHomePageCache() {
        if (isActive) {
            isActive = false;
            homePageSubject.onComplete();
            homePageSubject = ReplaySubject.create();
        }
    }

    public ReplaySubject<HomePage> getHomePageStream() {
        return homePageSubject;
    }

    public void addHomePage(HomePage page) {
        homePageSubject.onNext(page);
    }

    public BehaviorSubject<String> getConfigStream() {
        return configSubject;
    }

    public void pushConfig(String config) {
        configSubject.onNext(config);
    }

    public List<SavedArticleDetail> getSavedArticles() {
        return savedArticles;
    }

    public void setSavedArticles(List<SavedArticleDetail> savedArticles) {
        this.savedArticles = savedArticles;
    }

    public void clearSavedArticles() {
        this.setSavedArticles(null);
    }

    public Map<String, List<TopicCategoryDetail>> getTopicCategories() {
        return topicCategories;
    }

    public void setTopicCategories( Map<String, List<TopicCategoryDetail>> topicCategories) {
        this.topicCategories = topicCategories;
    }

    public void clearTopicCategories() {
        this.setTopicCategories(null);
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Unlike resetHomePageCache, this runs whatever isActive holds.
     */
    public void resetConfig() {
        configSubject.onComplete();
        configSubject = BehaviorSubject.create();
    }
}
