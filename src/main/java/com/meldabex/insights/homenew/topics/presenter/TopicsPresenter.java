/*
 * Loads topic categories from a TopicsRepository and turns them into flat TopicItem lists for a
 * TopicsView. loadTopics fetches on the io scheduler and delivers on the main thread. With no
 * user, the list under one fixed key fills the all-topics view and the sign-up prompt is shown.
 * With a user, lists under other keys fill the all-topics and your-topics views, and the prompt is
 * hidden. Each topic click is recorded for analytics, then routed by feed key to a view action.
 */
package com.meldabex.insights.homenew.topics.presenter;

import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.api.BaseObserver;
import com.meldabex.insights.data.User;
import com.meldabex.insights.homenew.topics.repository.TopicsRepository;
import com.meldabex.insights.homenew.topics.repository.entities.TopicCategoryDetail;
import com.meldabex.insights.homenew.topics.repository.entities.TopicDetail;
import com.meldabex.insights.homenew.topics.view.TopicItem;
import com.meldabex.insights.homenew.topics.view.TopicsView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicsPresenter {

    TopicsView view;
    private TopicsRepository repository;
    private AnalyticsTracker analytics;
    /**
     * Keyed by a topic's feed key; a key with no entry only gets the analytics event.
     */
    private Map<String, TopicClickHandler> clickHandlers;

    public TopicsPresenter(TopicsView view, TopicsRepository topicsRepository, AnalyticsTracker analytics) {
        this.view = view;
        this.repository = topicsRepository;
        this.analytics = analytics;
        clickHandlers = new HashMap<>();
        clickHandlers.put("specialCollectionURL", (item) -> view.openSpecialCollection(item));
        // This entry and the one for mostPopularURL record an extra analytics event before they
        // open the view.
        clickHandlers.put("meldabexClassicsURL", (item) -> {
            analytics.trackChannel(item.getTitle());
            view.openCollection(item);
        });
        clickHandlers.put("getEditorsChoiceURL", (item) -> view.openEditorsChoice(item));
        clickHandlers.put("mostPopularURL", (item) -> {
            analytics.trackMostPopular();
            view.openMostPopular(item);
        });
        clickHandlers.put("browseURL", (item) -> view.openBrowseNavItem(item));
    }

    // Flattens each non-empty category into a header item followed by its topics.
    private List<TopicItem> toTopicItems(List<TopicCategoryDetail> categoryDetails) {
        List<TopicItem> topicItems = new ArrayList<>();
        // A null list yields an empty result, so callers can pass a missing map entry straight in.
        if (categoryDetails != null) {
            for (TopicCategoryDetail categoryDetail : categoryDetails) {
                List<TopicItem> categoryItems = new ArrayList<>();
                List<TopicDetail> topicDetails = categoryDetail.getItems();
                // getItems must not return null. An empty category adds nothing, not even a
                // header. For example, A with two topics, B empty and C with one give [A header,
                // a1, a2, C header, c1].
                if (!topicDetails.isEmpty()) {
                    TopicItem headerItem = new TopicItem();
                    // Header items get only the flag, the id and the name as title; feed key and
                    // subscription fields are left unset.
                    headerItem.setHeader(true);
                    headerItem.setId(categoryDetail.getId());
                    headerItem.setTitle(categoryDetail.getName());
                    categoryItems.add(headerItem);
                    for (TopicDetail topicDetail : topicDetails) {
                        TopicItem topicItem = new TopicItem();
                        topicItem.setId(topicDetail.getId());
                        topicItem.setTitle(topicDetail.getTitle());
                        topicItem.setFeedKey(topicDetail.getFeedKey());
                        topicItem.setAllowSubscription(topicDetail.isAllowSubscription());
                        topicItem.setSubscribed(topicDetail.isSubscribed());
                        categoryItems.add(topicItem);
                    }
                }
                topicItems.addAll(categoryItems);
            }
        }
        return topicItems;
    }

    final void handleFeaturedTopics(Map<String, List<TopicCategoryDetail>> result) {
        // result must be non-null; a missing key gives null here, and that becomes an empty list.
        List<TopicCategoryDetail> featuredDetails = result.get("{DF5E489E-EFB9-47E4-BDA4-929D4494F054}");
        List<TopicItem> featuredTopics = toTopicItems(featuredDetails);
        // Drop the leading category header.
        if (!featuredTopics.isEmpty()) {
            // Only the first header goes, so with two categories, [H1, a, H2, b] becomes [a, H2,
            // b].
            featuredTopics.remove(0);
        }
        // The prompt is hidden even when no featured topics remain.
        view.hideSignUp();
        view.showYourTopics(featuredTopics);
    }

    public void loadTopics(User user) {
        if (user == null) {
            BaseObserver<Map<String, List<TopicCategoryDetail>>> observer = new BaseObserver<Map<String, List<TopicCategoryDetail>>>() {
                @Override
                public void onNext(@NonNull Map<String, List<TopicCategoryDetail>> result) {
                    showEditorsChoice(result);
                    // If showEditorsChoice finds no list under its key, the topics view is left as
                    // it was, but the prompt is still shown.
                    view.showSignUp();
                }
            };
            repository.loadTopics(null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else {
            BaseObserver<Map<String, List<TopicCategoryDetail>>> observer = new BaseObserver<Map<String, List<TopicCategoryDetail>>>() {
                @Override
                public void onNext(@NonNull Map<String, List<TopicCategoryDetail>> result) {
                    handlePersonalizedTopics(result);
                    // Both read the same result; all topics are shown first, and the sign-up
                    // prompt is hidden last inside handleFeaturedTopics.
                    handleFeaturedTopics(result);
                }
            };
            repository.loadTopics(user).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
    }

    public void onTopicClicked(TopicItem item) {
        // Subscribed items count as your-topic clicks and others as tag clicks, even when no
        // handler matches afterwards.
        if (item.isSubscribed()) {
            analytics.trackYourTopicClick(item.getTitle());
        } else {
            analytics.trackTopicTagClick(item.getTitle());
        }
        // A feed key with no map entry, null included, opens nothing.
        TopicClickHandler handler = clickHandlers.get(item.getFeedKey());
        if (handler != null) {
            handler.handle(item);
        }
    }

    private void showEditorsChoice(Map<String, List<TopicCategoryDetail>> result) {
        List<TopicCategoryDetail> editorsChoiceDetails = result.get("{6A56A827-AC1A-419B-B2E0-3BCA538A0FB7}");
        // Unlike the other two loaders, a missing key skips the view call instead of sending an
        // empty list.
        if (editorsChoiceDetails != null) {
            List<TopicItem> editorsChoiceTopics = toTopicItems(editorsChoiceDetails);
            view.updateAllTopics(editorsChoiceTopics);
        }
    }

    final void handlePersonalizedTopics(Map<String, List<TopicCategoryDetail>> result) {
        List<TopicCategoryDetail> followingDetails = result.get("{A5A6B183-4D2B-4B5E-8ED4-37B8DDA33A41}");
        List<TopicItem> allTopics = toTopicItems(result.get("{E764B1C8-035B-4354-917B-13B6D0DF0CE6}"));
        // The list read into followingDetails is appended after the other one, each keeping its
        // own headers, and the combined list goes to showAllTopics.
        allTopics.addAll(toTopicItems(followingDetails));
        view.showAllTopics(allTopics);
    }

    public void onPersonalizeClicked() {
        view.openTopicsActivity();
        // The view is opened before the edit event is recorded with the label "personalize".
        analytics.trackTopicEditClicks("personalize");
    }

    /**
     * Has a single method, so the constructor can register lambdas for it.
     */
    private interface TopicClickHandler {
        void handle(TopicItem item);
    }
}
