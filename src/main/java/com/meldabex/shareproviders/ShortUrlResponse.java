/*
 * Gson response body that reads the shortened URL from the JSON key link.
 */
package com.meldabex.shareproviders;

import com.google.gson.annotations.SerializedName;

public class ShortUrlResponse {
    @SerializedName("link")
    private String link;

    public String getLink() {
        return link;
    }
}
