/*
 * Hosts the on-boarding screen: it places the initial page fragment in its content area and, while
 * resumed, listens on the default EventBus for NavEvent posts. Each event becomes a start of the
 * home or account activity through CustomBackStack, after which the activity finishes itself.
 * Registration in onResume and unregistration in onPause limit delivery to the resumed state, so
 * events posted while paused are not received here.
 */
package com.meldabex.insights.onboarding;

import android.os.Bundle;

import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.R;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.event.NavEvent;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The on-boarding activity, which exists to introduce the user to the application and prompt them to sign up
 * or skip to the content.
 */
public class OnBoardingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        // Only on first creation: after a configuration change the fragment manager restores the
        // existing fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            OnBoardingInitialPageFragment onBoardingInitialPageFragment = new OnBoardingInitialPageFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.onboarding_content, onBoardingInitialPageFragment)
                    .commit();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs on the main thread for each NavEvent; the extras bundle carries the screen-specific
     * keys that AccountActivity is started with.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavEvent navEvent) {
        NavScreen navScreen = navEvent.getNavScreen();
        Bundle extras = new Bundle();
        switch (navScreen) {
            case HOME:
                // The BottomNavigationToggle flag chooses between the container-based home and
                // HomeActivity; both get an empty extras bundle.
                if(ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
                    CustomBackStack.getInstance().startActivityWithParentStack(HomeContainerActivity.class, extras, this);
                } else {
                    CustomBackStack.getInstance().startActivityWithParentStack(HomeActivity.class, extras, this);
                }
                break;
            case SIGN_IN:
                extras.putSerializable("extraScreen", NavScreen.SIGN_IN);
                CustomBackStack.getInstance().startActivityWithParentStack(AccountActivity.class, extras, this);
                break;
            case REGISTER:
                // Registration from here also sets extraInitialFlow and fromOnBoarding, unlike
                // SIGN_IN, which sends only the screen.
                extras.putSerializable("extraScreen", NavScreen.REGISTER);
                extras.putSerializable("extraInitialFlow", true);
                extras.putBoolean("fromOnBoarding",true);
                CustomBackStack.getInstance().startActivityWithParentStack(AccountActivity.class, extras, this);
                break;
            default:
                break;
        }
        // Reached for every case, including unhandled screens, so any NavEvent received closes the
        // on-boarding activity.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
