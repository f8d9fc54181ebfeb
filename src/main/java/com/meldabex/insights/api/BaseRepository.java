/*
 * Builds the header map that repositories send with authenticated calls, derived from the user's
 * stored token.
 */
package com.meldabex.insights.api;

import android.util.Base64;

import com.meldabex.insights.data.User;

import java.util.HashMap;
import java.util.Map;

public class BaseRepository {


    /**
     * Creates Retrofit header.
     *
     * @param userData user whose token is sent
     * @return the header map
     */
    protected Map<String, String> getAuthHeaders(User userData) {
        final Map<String, String> retrofitHeaders = new HashMap<>();

        final String userToken = userData.getString("userToken");
        retrofitHeaders.put("userToken", userToken);

        // For a token "abc" this is "userToken:abc", which is then Base64-encoded.
        final String userCreds = "userToken" + ":" + userToken;
        // NO_WRAP keeps the encoded value on one line, because a line break would break the HTTP
        // header.
        final String authHeaderValue = "MKAUTH " + Base64.encodeToString(userCreds.getBytes(), Base64.NO_WRAP);
        retrofitHeaders.put("Authorization", authHeaderValue);
        retrofitHeaders.put("Content-Type", "application/json");

        return retrofitHeaders;
    }
}
