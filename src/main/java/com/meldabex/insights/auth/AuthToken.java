package com.meldabex.insights.auth;

import android.util.Base64;

import org.json.JSONObject;

/** A JWT access token, read for its expiry ({@code exp}, seconds). */
public class AuthToken {

    private static final long EXPIRY_MARGIN_SECONDS = 60;

    private final String jwt;

    public AuthToken(String jwt) {
        this.jwt = jwt;
    }

    /** True when the token expires within a minute, or can't be read. */
    public boolean isExpiringSoon() {
        try {
            String payload = new String(Base64.decode(jwt.split("\\.")[1], Base64.URL_SAFE));
            long expiry = new JSONObject(payload).getLong("exp");
            return expiry - System.currentTimeMillis() / 1000 < EXPIRY_MARGIN_SECONDS;
        } catch (Exception e) {
            return true;
        }
    }
}
