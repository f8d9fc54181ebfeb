/*
 * Gson model holding the value of the JSON field country_code; the field stays null if the JSON
 * lacks it.
 */
package com.meldabex.insights.account.model;

import com.google.gson.annotations.SerializedName;

public class LocationDetail {

    @SerializedName("country_code")
    private String countryCode;

    public LocationDetail() {}

    public String getCountryCode() {
        return countryCode;
    }
}
