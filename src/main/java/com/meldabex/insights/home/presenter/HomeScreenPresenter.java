/*
 * Coordinates the home screen with the shared home-page cache. On user load or refresh it starts a
 * fetch unless the cache already reports an active request, using an anonymous home-plus-popular
 * load when there is no user and a user-specific refresh otherwise. It then subscribes the view to
 * the replayed home-page stream. The loading flag records whether the latest call started a
 * refresh, and video clicks are tracked before the view opens them.
 */
package com.meldabex.insights.home.presenter;

import com.meldabex.ToggleManager;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.data.User;
import com.meldabex.insights.home.repository.HomeScreenRepository;
import com.meldabex.insights.home.view.HomeScreenView;
import com.meldabex.insights.video.modal.VideoDetail;

public class HomeScreenPresenter {
    private HomeScreenView view;
    private HomeScreenRepository repository;
    private boolean loading;
    private AnalyticsTracker analytics;

    public HomeScreenPresenter(HomeScreenView view, HomeScreenRepository repository,
                               AnalyticsTracker analytics, ToggleManager toggleManager) {
        this.view = view;
        this.repository = repository;
        this.analytics = analytics;
    }

    public void onUserLoaded(User user){
        if(!repository.isHomePageRequested()) {
            if (user == null) {
                repository.loadHomeAndPopular();
            } else {
                repository.refreshHomePage(user);
            }
        }

        // Anonymous users get the sign-up promo listener even when no fetch was started above.
        if (user == null) {
            view.setPromoSignUpListener();
        }
        view.observeHomePage(repository.getHomePageStream());
        // Cleared even if a fetch was just started, so isLoading reports false after any
        // onUserLoaded call.
        loading = false;
    }

    public void onUserRefresh(User user) {
        // When a request is already active, nothing changes, and loading keeps its previous value.
        if (!repository.isHomePageRequested()) {
            view.showShimmer();
            if (user == null) {
                repository.loadHomeAndPopular();
            } else {
                repository.refreshHomePage(user);
            }
            view.observeHomePage(repository.getHomePageStream());
            loading = true;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void onSignUpPromoClick() {
        view.showRegistration();
    }

    public void openVideo(VideoDetail videoDetail) {
        analytics.trackVideoOutboundLinkClick(videoDetail.getHeadline());
        view.openVideo(videoDetail);
    }
}
