/*
 * Declares home-screen operations: opening videos, observing home-page data, and showing
 * registration, shimmer or promo sign-up.
 */
package com.meldabex.insights.home.view;

import com.meldabex.insights.data.HomePage;
import com.meldabex.insights.video.modal.VideoDetail;

import io.reactivex.rxjava3.subjects.ReplaySubject;

public interface HomeScreenView {

    void openVideo(VideoDetail detail);

    /**
     * A ReplaySubject re-emits earlier pages to late subscribers.
     */
    void observeHomePage(ReplaySubject<HomePage> pageObservable);

    void showRegistration();

    void showShimmer();

    void setPromoSignUpListener();

}
