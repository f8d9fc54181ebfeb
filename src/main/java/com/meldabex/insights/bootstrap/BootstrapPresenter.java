/*
 * Decides which start-up screen to show after the session check and the user load. It combines
 * feed config refreshes, home page loads and topic checks from FeedRepository with an optional JWT
 * token migration through AuthenticationRepository. The public entry points onSessionChecked and
 * bootstrap start asynchronous RxJava chains that end in a BootstrapView call; on error they end
 * in a one-second delayed fallback that picks a screen by whether any config is stored.
 * Subscriptions are kept in a shared list so dispose can cancel pending work.
 */
package com.meldabex.insights.bootstrap;

import com.meldabex.ToggleManager;
import com.meldabex.insights.analytics.CrashAnalytics;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.api.BaseObserver;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.auth.UserAuthResponse;
import com.meldabex.insights.bootstrap.repository.BootstrapRepository;
import com.meldabex.insights.bootstrap.repository.FeedRepository;
import com.meldabex.insights.data.User;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BootstrapPresenter {

    CrashAnalytics crashAnalytics;

    private BootstrapView view;
    private FeedRepository feedRepository;
    /**
     * Holds the subscriptions started by the session, bootstrap and home loads so dispose can
     * cancel them; it is null after dispose.
     */
    private ArrayList<Disposable> disposables;

    AuthenticationRepository authRepository;
    private ToggleManager toggleManager;


    public BootstrapPresenter(BootstrapView view, BootstrapRepository repo, ToggleManager toggleManager, CrashAnalytics crashAnalytics) {
        this.view = view;
        this.feedRepository = repo.getFeedRepository();
        this.authRepository = repo.getAuthRepository();
        this.disposables = new ArrayList<>();
        this.toggleManager = toggleManager;
        this.crashAnalytics = crashAnalytics;
    }

    /**
     * A valid session saves the full config and token, then routes on the supported-version check,
     * and any failure in that chain goes to the delayed fallback with loading set to true. An
     * invalid session goes straight to login with no network work.
     */
    public void onSessionChecked(boolean sessionValid) {
        if (sessionValid) {
            Disposable disposable = feedRepository.updateFeedConfig()
                    .subscribe(
                            this::showNextScreen,
                            throwable -> showDelayedScreen(true));

            disposables.add(disposable);

        } else {
            view.showLoginScreen();
        }
    }

    /**
     * Runs once updateFeedConfig completes; an unsupported or unreadable minimum version shows the
     * loading view instead of home.
     */
    private void showNextScreen() {
        if (feedRepository.isAppVersionSupported()) {
            view.showHomeScreen();
        } else {
            view.showLoading();
        }
    }

    /**
     * With no user, the public home and popular feeds load while the config refreshes in parallel.
     * With a user, the home page loads with the user's credentials, optionally after obtaining JWT
     * tokens. Analytics gets the user id right after the work starts, not after it finishes.
     */
    public void bootstrap(User user) {
        if (user == null) {
            feedRepository.loadHomeAndPopular();
            Disposable disposable = feedRepository.refreshConfigIfChanged()
                    .subscribe(
                            configUpdated -> {
                                // The value is true when the home URL stayed the same, so false
                                // means the load started above used an outdated URL and is
                                // repeated.
                                if (!configUpdated) {
                                    feedRepository.loadHomeAndPopular();
                                }
                                if (feedRepository.isAppVersionSupported()) {
                                    view.showHomeScreen();
                                } else {
                                    view.showMainScreen();
                                }
                            },
                            error -> showDelayedScreen(false));
            disposables.add(disposable);
        } else {
            // When the toggle is on and no access token is stored, the user's credentials are
            // exchanged once for access and refresh tokens; in every outcome the home load still
            // runs.
            if (toggleManager.isEnabled("JWTAuthenticationToggle")) {
                if (authRepository.hasAccessToken()) {
                    loadHomeForUser(user);
                } else {
                    // Migrate the user to JWT authentication
                    feedRepository.authenticateUser(user)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseObserver<UserAuthResponse>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    super.onSubscribe(d);
                                    // Registering the subscription here lets dispose cancel the
                                    // auth request.
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(@NonNull UserAuthResponse authResponse) {
                                    // Tokens are stored only for a successful response with a
                                    // body; otherwise the home load proceeds without them.
                                    if (authResponse.isSuccess() && authResponse.getResponse() != null) {
                                        authRepository.setAccessToken(authResponse.getResponse().getAccessToken());
                                        authRepository.setRefreshToken(authResponse.getResponse().getRefreshToken());
                                    }
                                    loadHomeForUser(user);
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    // Logs the original error and then a second exception carrying
                                    // the user id, then continues as if the migration had been
                                    // skipped.
                                    crashAnalytics.logException(e);
                                    String crashReason = "Migration to Jwt failed on Android for userId: " + user.getUserId();
                                    Exception exception = new Exception(crashReason);
                                    crashAnalytics.logException(exception);
                                    loadHomeForUser(user);
                                }
                            });
                }
            } else {
                loadHomeForUser(user);
            }

            // update analytics info
            TrackingHelper.setPSID(Integer.toString(user.getInteger("userId")));
        }
    }

    /**
     * Starts the home page load at once, then waits for both the config refresh and the topic
     * check. zip emits only when both have produced a value, and an error in either goes to the
     * delayed fallback.
     */
    private void loadHomeForUser(User user) {
        feedRepository.refreshHomePage(user);
        Disposable disposable = Observable.zip(
                feedRepository.refreshConfigIfChanged(),
                feedRepository.hasSelectedTopics(user),
                (configChanged, topicsSelected) -> {
                    // The home URL changed, so the page requested above used the old URL and is
                    // requested again.
                    if (!configChanged) {
                        feedRepository.refreshHomePage(user);
                    }
                    return topicsSelected;
                }
        ).subscribe(
                result -> showScreenFor(result),
                error -> showDelayedScreen(false));

        disposables.add(disposable);
    }

    /**
     * A supported version always shows home; otherwise the topic result chooses the main screen
     * when enough topics are selected, or the welcome screen when not.
     */
    private void showScreenFor(boolean topicsSelected) {
        if (feedRepository.isAppVersionSupported()) {
            view.showHomeScreen();
        } else {
            if (topicsSelected) {
                view.showMainScreen();
            } else {
                view.showWelcomeScreen();
            }
        }
    }

    /**
     * After one second this shows the loading or main screen if some config is stored, or an error
     * whose title depends on network availability. loading is true only on the session path.
     */
    private void showDelayedScreen(boolean loading) {
        Observable.just(loading)
                .delay(1L, TimeUnit.SECONDS)
                .subscribe(new BaseObserver() {
                    public void showResult() {
                        if (feedRepository.isFeedReady()) {
                            if (loading) {
                                view.showLoading();
                            } else {
                                view.showMainScreen();
                            }
                        } else {
                            view.showErrorMessage(feedRepository.getErrorTitleResId());
                        }
                    }

                    @Override
                    public void onNext(@NonNull Object result) {
                        showResult();
                    }
                });
    }

    /**
     * Nulling the list makes repeated calls do nothing.
     */
    public void dispose() {
        if (disposables != null) {
            for (Disposable d : disposables) {
                d.dispose();
            }
            disposables = null;
        }
    }

}
