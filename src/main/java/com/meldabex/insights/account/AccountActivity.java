/*
 * Shows one account fragment at a time in R.id.fragment_content. The starting screen comes from
 * the intent extras: an "extraScreen" of REGISTER gives registration, and anything else, including
 * no extra, gives sign in. Later NavEvents either swap the fragment or leave the flow. Leaving
 * goes home, goes to topic setup, or returns RESULT_OK to the caller. The tag of the visible
 * fragment is mirrored into the intent extra "extraVisibleFrag". Static flags track a
 * reauthentication or login across instances.
 */
package com.meldabex.insights.account;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.R;
import com.meldabex.insights.event.NavEvent;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the sign in, registration / edit account and forgot password screens and moves between them
 * on their {@link NavEvent}s.
 */
public class AccountActivity extends BaseActivity {

    /**
     * Static so it outlives one activity instance; onDestroy clears it when a reauth instance
     * finishes.
     */
    private static boolean reauthInProgress;
    private static boolean loginInProgress;

    private boolean initialFlow;
    private boolean reauth;
    private boolean signUpPopup;

    public static boolean isReauthInProgress() {
        return reauthInProgress;
    }

    public static void setReauthInProgress(boolean inProgress) {
        reauthInProgress = inProgress;
    }

    public static void setLoginInProgress(boolean inProgress) {
        loginInProgress = inProgress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Missing extras are treated as an empty bundle, so every lookup below falls back to its
        // default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Read as a Serializable and compared with TRUE, so an absent extra, or one that is not
        // Boolean true, gives false.
        initialFlow = Boolean.TRUE.equals(extras.getSerializable("extraInitialFlow"));
        reauth = extras.getBoolean("extraReauth", false);
        signUpPopup = extras.getBoolean("fromSignUpPopup", false);
        // Null when the extra is absent, which leads to the sign-in branch below.
        NavScreen screen = (NavScreen) extras.getSerializable("extraScreen");

        // Keeps "extraVisibleFrag" right after back-stack pops too, where showFragment is not
        // called.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment visible = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            if (visible != null) {
                getIntent().putExtra("extraVisibleFrag", visible.getTag());
            }
        });

        // Only on first creation; after recreation the fragment manager restores the shown
        // fragment and its state, which a fresh replace would throw away.
        if (savedInstanceState == null) {
            if (screen == NavScreen.REGISTER) {
                Fragment register;
                if (extras.getBoolean("fromOnBoarding", false)) {
                    register = AccountFragment.newInstance(true, false);
                } else {
                    register = AccountFragment.newInstance(extras.getBoolean("fromRegHook", false), 0);
                }
                // The first fragment is not put on the back stack, so back from it leaves the
                // activity instead of showing an empty container.
                showFragment(register, "fragRegister", false);
            } else {
                showFragment(SignInFragment.newInstance(initialFlow, reauth, signUpPopup), "fragSignIn", false);
            }
        }
    }

    private void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        // The tag is recorded before the commit, so the extra already names the new fragment while
        // the transaction is still pending.
        getIntent().putExtra("extraVisibleFrag", tag);
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_content, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_content, fragment, tag)
                    .commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavEvent navEvent) {
        Bundle eventExtras = navEvent.getExtras();
        switch (navEvent.getNavScreen()) {
            case SIGN_IN:
                // When sign in is underneath (sign in → register), popping returns to it instead
                // of stacking a second copy. With an empty stack (started on registration), a new
                // sign in is pushed so back returns to registration.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    showFragment(SignInFragment.newInstance(initialFlow, reauth, signUpPopup), "fragSignIn", true);
                }
                break;
            case REGISTER:
                showFragment(AccountFragment.newInstance(false, eventExtras.getInt("argSpace", 0)), "fragRegister", true);
                break;
            case FORGOT_PASSWORD:
                Fragment forgotPassword = new ForgotPasswordFragment();
                // The event's extras become the fragment's arguments unchanged.
                forgotPassword.setArguments(eventExtras);
                showFragment(forgotPassword, "fragForgotPassword", true);
                break;
            case HOME:
                // A reauth, or a start through startActivityForResult (getCallingActivity is
                // non-null only then), returns RESULT_OK to the caller instead of opening home.
                if (reauth || getCallingActivity() != null) {
                    // back to the screen that asked for the sign in
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
                    CustomBackStack.getInstance().startActivityWithParentStack(HomeContainerActivity.class, new Bundle(), this);
                } else {
                    CustomBackStack.getInstance().startActivityWithParentStack(HomeActivity.class, new Bundle(), this);
                }
                break;
            case SIGN_UP_POPUP:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case TOPICS:
                Bundle topicsExtras = new Bundle();
                topicsExtras.putBoolean("extraInitSetup", true);
                topicsExtras.putBoolean("fromSignUpPopup", signUpPopup);
                // The flow is handed to topic setup, and this activity finishes with RESULT_OK so
                // it is not left underneath.
                CustomBackStack.getInstance().startActivityCustom(TopicsActivity.class, topicsExtras, this);
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // CustomBackStack sees the back press before the default handling pops a fragment or
        // finishes the activity.
        CustomBackStack.getInstance().handleBack(this);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed: a NavEvent posted while this activity is paused is not
        // received by it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the static flag only when a reauth instance really finishes, not when it is
        // destroyed for recreation.
        if (isFinishing() && reauth) {
            reauthInProgress = false;
        }
        super.onDestroy();
    }
}
