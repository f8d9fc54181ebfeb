package com.meldabex.insights.auth;

/** Reply of {@code userAuthURL}: the JWT tokens a signed-in user is migrated to. */
public class UserAuthResponse {

    private boolean success;
    private RefreshTokenResponse response;

    public boolean isSuccess() {
        return success;
    }

    public RefreshTokenResponse getResponse() {
        return response;
    }
}
