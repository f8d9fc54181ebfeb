/*
 * Asks the feed API whether the current user has selected topics and broadcasts the answer on the
 * default EventBus as a TopicsValidEvent. Each call builds its own API client and FeedRepository
 * from the app's config and the given activity, then subscribes to hasSelectedTopics for the
 * stored user. A failed request is still reported, as an invalid result, so listeners are not left
 * waiting.
 */
package com.meldabex.insights.account;

import androidx.fragment.app.FragmentActivity;

import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.account.event.TopicsValidEvent;
import com.meldabex.insights.api.ApiClient;
import com.meldabex.insights.api.BaseObserver;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.bootstrap.repository.FeedApiClient;
import com.meldabex.insights.bootstrap.repository.FeedRepository;
import com.meldabex.insights.home.ResourceProvider;

import io.reactivex.rxjava3.annotations.NonNull;

import org.greenrobot.eventbus.EventBus;

/**
 * Checks whether the signed-in user subscribed to enough topics and posts a {@link TopicsValidEvent}.
 */
public class TopicsChecker {

    private TopicsChecker() {
    }

    public void checkTopics(FragmentActivity activity, MeldaBexApp app) {
        FeedConfig config = FeedConfig.getInstance(app);
        FeedApiClient apiClient = ApiClient.getInstance(config, AuthenticationRepository.create(activity))
                .createService(FeedApiClient.class);
        FeedRepository repository = new FeedRepository(apiClient, config, new ResourceProvider(activity));
        repository.hasSelectedTopics(UserManager.getInstance().getUser(activity))
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean valid) {
                        EventBus.getDefault().post(new TopicsValidEvent(valid));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        // After the base observer's own error handling, the failure is posted as
                        // false, the same event a negative answer produces.
                        EventBus.getDefault().post(new TopicsValidEvent(false));
                    }
                });
    }

    /**
     * The nested holder creates the single instance the first time the holder class is used,
     * relying on JVM class initialisation.
     */
    static class SingletonHolder {
        public static final TopicsChecker INSTANCE = new TopicsChecker();

        private SingletonHolder() {
        }
    }
}
