package com.meldabex.insights.homenew.bottomnav.view;

/**
 * Interface with commands that can be executed by BottomNavigationPresenter
 */

public interface BottomNavigationView {
    void showHome();

    void showMultimedia();

    void showSaved();

    void showTopics();

    /**
     * Called after navigation when the session token has expired, with the token's error text.
     */
    void showSessionTimeOut(String errorMsg);


}
