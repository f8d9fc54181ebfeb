package com.meldabex.insights.account.api;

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
        return apiClient.fetchLocationDetail("https://api.ipdata.co", apiKey).b(1, TimeUnit.SECONDS);
    }
}
