package com.meldabex.insights.auth;

import java.io.Serializable;

/** Whether the user's session token has expired, and the message to show then (extra {@code token_validity_state}). */
public class TokenValidityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean tokenExpired;
    private final String errorMsg;

    public TokenValidityInfo(boolean tokenExpired, String errorMsg) {
        this.tokenExpired = tokenExpired;
        this.errorMsg = errorMsg;
    }

    public boolean isTokenExpired() {
        return tokenExpired;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
