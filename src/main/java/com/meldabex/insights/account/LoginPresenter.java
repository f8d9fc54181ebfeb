/*
 * Saves the tokens from a login response through the authentication repository, but only while the
 * "JWTAuthenticationToggle" flag is enabled; with the flag off, the response is ignored.
 */
package com.meldabex.insights.account;

import com.meldabex.ToggleManager;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.http.utils.BodyResponseWrapper;

public class LoginPresenter {
    private AuthenticationRepository authRepository;
    private ToggleManager toggleManager;

    public LoginPresenter(AuthenticationRepository authenticationRepository, ToggleManager toggleManager) {
        this.authRepository = authenticationRepository;
        this.toggleManager = toggleManager;
    }

    public void handleLoginResponse(BodyResponseWrapper responseWrapper) {
        // The flag is read on every call rather than once in the constructor.
        if (toggleManager.isEnabled("JWTAuthenticationToggle")) {
            authRepository.saveTokens(responseWrapper);
        }
    }
}
