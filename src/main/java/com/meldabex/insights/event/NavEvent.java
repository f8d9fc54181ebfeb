/*
 * Serializable event that names a target NavScreen, fixed at construction, and carries a mutable
 * Bundle of extras that callers fill through getExtras.
 */
package com.meldabex.insights.event;

import android.os.Bundle;

import java.io.Serializable;

public class NavEvent extends Event implements Serializable {

    private static final long serialVersionUID = -4434261595116327197L;

    private NavScreen mNavScreen;
    /**
     * Created with each instance, so getExtras never returns null and always returns this same
     * Bundle.
     */
    private Bundle mExtras = new Bundle();

    public NavEvent(NavScreen navScreen) {
        this.mNavScreen = navScreen;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public NavScreen getNavScreen() {
        return mNavScreen;
    }
}
