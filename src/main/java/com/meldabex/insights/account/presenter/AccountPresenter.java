/*
 * Drives an account screen view. When no user is signed in, it looks up the caller's country code
 * and tells the view whether it is US. When a feature toggle is on, it saves auth tokens from a
 * response, and it also forwards access state and a privacy link to the view. The location request
 * is the only asynchronous work, and its subscription is held in one field that each checkLocation
 * call overwrites. Call dispose when the view goes away.
 */
package com.meldabex.insights.account.presenter;

import com.meldabex.ToggleManager;
import com.meldabex.insights.account.api.AccountRepository;
import com.meldabex.insights.account.model.LocationDetail;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.data.User;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.util.Log;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

public class AccountPresenter {

    private AccountRepository repository;
    private ToggleManager toggleManager;
    private AccountView view;
    /**
     * Holds the most recent location subscription; dispose cancels it and sets it to null, so a
     * later dispose call does nothing.
     */
    private Disposable disposable;
    private AuthenticationRepository authRepository;

    public AccountPresenter(AccountView view, AccountRepository repository, AuthenticationRepository authRepository, ToggleManager toggleManager) {
        this.view = view;
        this.repository = repository;
        this.authRepository = authRepository;
        this.toggleManager = toggleManager;
    }

    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void checkLocation(User user) {
        // the location is only looked up when no user is signed in
        if (user == null) {
            // Results are delivered on the main thread because the handler touches the view.
            // Errors, including the one-second timeout, are only logged and leave the view
            // unchanged.
            disposable = repository.loadLocationDetail()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleLocationDetail, error -> Log.error("AccountPresenter", "" + error.getLocalizedMessage()));
        }
    }

    private void handleLocationDetail(LocationDetail locationDetail) {
        if (locationDetail != null) {
            // The match ignores case, so "us" and "Us" both count as US.
            boolean isUs = locationDetail.getCountryCode().equalsIgnoreCase("US");
            view.setLocationUs(isUs);
        }
    }

    public void handleAuthResponse(BodyResponseWrapper wrapper) {
        // Tokens are saved only when this toggle is enabled; otherwise the response is ignored.
        if (toggleManager.isEnabled("JWTAuthenticationToggle")) {
            authRepository.saveTokens(wrapper);
        }
    }

    public void showAccessState(boolean hasAccess) {
        if (hasAccess) {
            view.showAccessGranted();
        } else {
            view.showAccessDenied();
        }
    }

    public void openPrivacyPolicy() {
        view.openUrl("https://www.publisher.example/privacy-policy");
    }
}
