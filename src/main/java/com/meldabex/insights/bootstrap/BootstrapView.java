/*
 * Declares the screens and the error message that the bootstrap flow can ask its view to show.
 */
package com.meldabex.insights.bootstrap;

public interface BootstrapView {
    void showLoading();

    void showWelcomeScreen();

    void showMainScreen();

    void showHomeScreen();

    void showLoginScreen();

    void showErrorMessage(int errorTitleId);
}
