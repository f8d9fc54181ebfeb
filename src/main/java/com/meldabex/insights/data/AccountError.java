/*
 * Extracts the localized error text from a JSON account response body.
 */
package com.meldabex.insights.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountError {

    /**
     * Parse json string for an error message
     * @param responseBodyString
     */
    static public String getErrorMessage(String responseBodyString) throws JSONException {
        // Malformed text or a missing "success" key throws JSONException. A true flag returns
        // null, and a failed response without "localizedError" also throws.
        JSONObject response = new JSONObject(responseBodyString);
        if (!response.getBoolean("success")) {
            return response.getString("localizedError");
        }
        return null;
    }
}
