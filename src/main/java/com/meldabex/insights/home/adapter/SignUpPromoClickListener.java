/*
 * Callback with no arguments, stored by HomeFeedTile through setSignUpPromoListener.
 */
package com.meldabex.insights.home.adapter;

public interface SignUpPromoClickListener {
    void onSignUpPromoClick();
}
