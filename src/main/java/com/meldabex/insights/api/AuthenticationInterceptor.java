package com.meldabex.insights.api;

import com.meldabex.ToggleManager;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.tools.Optional;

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
        this.repository = Optional.ofNullable(repository);
        this.toggleManager = toggleManager;
    }

    @Override
    @NotNull
    public Response intercept(@NotNull Chain chain) {
        Request request = chain.request();
        Request authenticatedRequest;
        if (toggleManager.isEnabled("JWTAuthenticationToggle") && request.url().g().contains("contoso.example") && (repository.isPresent() && repository.get().hasAccessToken())
                && repository.get().fetchAccessToken().isPresent()) {


            //Use this for JWT Auth
            authenticatedRequest = request.newBuilder().a("userToken").a("Authorization").a("Authorization", repository.get().getAccessToken()).a();
        } else if (request.url().g().contains("contoso.example") && feedConfig.getToken()!=null) {
            //Use this for Vanilla feed
            authenticatedRequest = request.newBuilder().a("token", feedConfig.getToken()).a();
        } else{
            return chain.proceed(request);
        }
        return chain.proceed(authenticatedRequest);
    }

}
