/*
 * Entry screen that builds a BootstrapPresenter over the feed and auth repositories and lets it
 * decide where the user goes. onCreate creates the config, the auth repository and the API client,
 * then reports whether the stored session looks usable. The presenter answers through the
 * BootstrapView callbacks: showLoading starts the bootstrap work, and the other show methods open
 * onboarding, topic selection, sign-in or home through CustomBackStack. Each callback hands its UI
 * work to runOnUiThread, so it may be called from a background thread.
 */
package com.meldabex.insights;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.meldabex.ToggleManager;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.TopicsActivity;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.analytics.CrashAnalytics;
import com.meldabex.insights.api.ApiClient;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.auth.TokenValidityInfo;
import com.meldabex.insights.bootstrap.BootstrapPresenter;
import com.meldabex.insights.bootstrap.BootstrapView;
import com.meldabex.insights.bootstrap.repository.BootstrapRepository;
import com.meldabex.insights.bootstrap.repository.FeedApiClient;
import com.meldabex.insights.bootstrap.repository.FeedRepository;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.data.User;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.onboarding.OnBoardingActivity;
import com.meldabex.insights.tools.StringUtils;

/** The launcher: loads the config and the first data, then opens the screen the user needs. */
public class BootStrapActivity extends BaseActivity implements BootstrapView {

    private BootstrapPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bootstrap);

        FeedConfig config = FeedConfig.getInstance(getApp());
        AuthenticationRepository authRepository = AuthenticationRepository.create(this);
        // One AuthenticationRepository object is passed to both the API client and the
        // BootstrapRepository, so both work with the same instance.
        FeedApiClient client = ApiClient.getInstance(config, authRepository).createService(FeedApiClient.class);
        presenter = new BootstrapPresenter(this,
                new BootstrapRepository(new FeedRepository(client, config, new ResourceProvider(this)), authRepository),
                ToggleManager.getInstance(), new CrashAnalytics());

        User user = UserManager.getInstance().getUser(this);
        // True when there is no stored user or the stored user has a userToken; only a stored user
        // whose userToken is empty reports false, while a user with token "abc" gives true.
        presenter.onSessionChecked(user == null || !StringUtils.isEmpty(user.getString("userToken")));
    }

    @Override
    protected void onDestroy() {
        presenter.dispose();
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        // The user is read again here rather than reused from onCreate, so the bootstrap works
        // with whatever UserManager holds at this point.
        runOnUiThread(() -> presenter.bootstrap(UserManager.getInstance().getUser(this)));
    }

    @Override
    public void showWelcomeScreen() {
        Bundle extras = new Bundle();
        extras.putBoolean("extraInitSetup", true);
        runOnUiThread(() -> CustomBackStack.getInstance().startActivityCustom(TopicsActivity.class, extras, this));
    }

    @Override
    public void showMainScreen() {
        // isFirstRun defaults to true, so a fresh install with no stored user goes to onboarding;
        // once the flag is false, a missing user falls through to home.
        if (UserManager.getInstance().getUser(this) == null && getSharedPreferences("userFile", MODE_PRIVATE).getBoolean("isFirstRun", true)) {
            runOnUiThread(() -> CustomBackStack.getInstance().startActivityCustom(OnBoardingActivity.class, null, this));
            return;
        }
        // A refused token refresh left its error in the config stream: home tells the user the session timed out.
        String refreshError = RuntimeAppCache.getInstance().getConfigStream().getValue();
        Bundle extras = new Bundle();
        // tokenExpired is true exactly when an error string is present; with none, HomeActivity
        // gets false and a null message.
        extras.putSerializable("token_validity_state", new TokenValidityInfo(refreshError != null, refreshError));
        runOnUiThread(() -> CustomBackStack.getInstance().startActivityWithParentStack(HomeActivity.class, extras, this));
    }

    @Override
    public void showHomeScreen() {
        showMainScreen();
    }

    @Override
    public void showLoginScreen() {
        Bundle extras = new Bundle();
        extras.putSerializable("extraScreen", NavScreen.SIGN_IN);
        runOnUiThread(() -> CustomBackStack.getInstance().startActivityCustom(AccountActivity.class, extras, this));
    }

    @Override
    public void showErrorMessage(int errorTitleId) {
        // The dialog cannot be dismissed by back or outside taps; its OK button finishes this
        // activity, which ends the launch.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setMessage(errorTitleId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .show());
    }
}
