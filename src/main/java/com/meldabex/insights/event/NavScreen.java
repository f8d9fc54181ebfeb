/*
 * Enumerates the destinations a NavEvent can name.
 */
package com.meldabex.insights.event;

public enum NavScreen {
    HOME, SETTINGS, SIGN_IN, FORGOT_PASSWORD, REGISTER,
    TOPICS, CONTACT_AUTHOR, CONTACT_MCK,
    FINISH, NEXT, TOGGLES, SIGN_UP_POPUP
}
