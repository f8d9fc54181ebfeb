/*
 * Pairs an access token with its refresh token; UserAuthResponse carries one of these as its
 * response, and the getters only return the stored values.
 */
package com.meldabex.insights.auth;

public class RefreshTokenResponse {

    private String accessToken;
    private String refreshToken;

    public RefreshTokenResponse(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
