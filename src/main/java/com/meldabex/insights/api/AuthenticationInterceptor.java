/*
 * Adds credentials to requests whose host contains one fixed domain. A bearer-style Authorization
 * value from the repository is used when the toggle is on and a token exists. Otherwise the config
 * token goes in a "token" header. All other requests pass through unchanged.
 */
package com.meldabex.insights.api;

import com.meldabex.ToggleManager;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.auth.AuthenticationRepository;
import java.util.Optional;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class AuthenticationInterceptor implements Interceptor {

    private FeedConfig feedConfig;
    private Optional<AuthenticationRepository> repository;
    private ToggleManager toggleManager;

    public AuthenticationInterceptor(FeedConfig feedConfig, AuthenticationRepository repository, ToggleManager toggleManager) {

        this.feedConfig = feedConfig;
        // Wrapping a null repository lets ApiClient.create work and makes the JWT branch fail its
        // isPresent check.
        this.repository = Optional.ofNullable(repository);
        this.toggleManager = toggleManager;
    }

    @Override
    @NotNull
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        Request authenticatedRequest;
        // The checks short-circuit left to right, so repository.get() runs only after isPresent
        // succeeds, and the token must be reported and fetchable.
        if (toggleManager.isEnabled("JWTAuthenticationToggle") && request.url().host().contains("contoso.example") && (repository.isPresent() && repository.get().hasAccessToken())
                && repository.get().fetchAccessToken().isPresent()) {


            //Use this for JWT Auth
            authenticatedRequest = request.newBuilder().removeHeader("userToken").removeHeader("Authorization").header("Authorization", repository.get().getAccessToken()).build();
        } else if (request.url().host().contains("contoso.example") && feedConfig.getToken()!=null) {
            //Use this for Vanilla feed
            authenticatedRequest = request.newBuilder().header("token", feedConfig.getToken()).build();
        } else{
            // Requests to other hosts, or with no usable token, are sent unchanged.
            return chain.proceed(request);
        }
        return chain.proceed(authenticatedRequest);
    }

}
