/*
 * Bundles a feed repository and an authentication repository so callers can reach both through one
 * object. Both are set once in the constructor and then only read through plain getters.
 */
package com.meldabex.insights.bootstrap.repository;

import com.meldabex.insights.auth.AuthenticationRepository;

public class BootstrapRepository {
    private FeedRepository feedRepository;
    private AuthenticationRepository authRepository;

    public BootstrapRepository(FeedRepository repository, AuthenticationRepository authRepository) {
        this.feedRepository = repository;
        this.authRepository = authRepository;
    }

    public AuthenticationRepository getAuthRepository() {
        return authRepository;
    }

    public FeedRepository getFeedRepository() {
        return feedRepository;
    }
}
