/*
 * Gson request body that sends the long URL under the JSON key long_url.
 */
package com.meldabex.shareproviders;

import com.google.gson.annotations.SerializedName;

public class ShortUrlRequest {
    @SerializedName("long_url")
    private String longUrl;

    public void setLongUrl(String longUrl) {
        this.longUrl = longUrl;
    }
}
