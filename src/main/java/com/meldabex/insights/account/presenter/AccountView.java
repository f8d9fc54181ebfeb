/*
 * Screen callbacks for location, opening URLs and showing whether access was granted.
 */
package com.meldabex.insights.account.presenter;

public interface AccountView {

    void setLocationUs(boolean isUs);

    void openUrl(String url);

    void showAccessGranted();

    void showAccessDenied();
}
