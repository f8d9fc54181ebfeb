/*
 * Pairs the API client with a fixed key to load the caller's location detail from a URL kept in
 * the app's resources.
 */
package com.meldabex.insights.account.api;

import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.account.model.LocationDetail;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

public class AccountRepository {

    private AccountApiClient apiClient;
    private String apiKey;

    public AccountRepository(AccountApiClient apiClient, String apiKey) {
        this.apiClient = apiClient;
        this.apiKey = apiKey;
    }

    public Observable<LocationDetail> loadLocationDetail() {
        // The URL is read from the app context on each call, and the stream fails with a timeout
        // error if no item arrives within one second.
        return apiClient.fetchLocationDetail(MeldaBexApp.getAppContext().getString(R.string.location_url), apiKey).timeout(1, TimeUnit.SECONDS);
    }
}
