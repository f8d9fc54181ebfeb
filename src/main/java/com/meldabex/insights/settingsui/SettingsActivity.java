/*
 * Hosts the settings screen, picks one of two layouts and behaviours depending on whether the
 * "BottomNavigationToggle" feature toggle is enabled, and places a SettingsFragment in
 * R.id.fragment_content. The fragment's rows post NavEvent objects on the default EventBus, and
 * onEventMainThread maps each NavScreen to a target screen, mostly launched through
 * CustomBackStack so the parent stack is kept. The activity is registered on the bus only between
 * onResume and onPause, so navigation events are handled only while it is in the foreground.
 */
package com.meldabex.insights.settingsui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.NavDrawerManager;
import com.meldabex.insights.R;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.TopicsActivity;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.event.NavEvent;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views created during creation use the
        // white theme; setting it later would not restyle views that already exist.
        if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
            setTheme(R.style.Theme_App_White);
        }
        super.onCreate(savedInstanceState);
        ViewGroup contentFrame;
        if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
            // With the toggle on, the layout supplies its own back button instead of using the
            // action bar's up arrow.
            setContentView(R.layout.activity_settings_new);
            contentFrame = findViewById(R.id.content_frame);
            findViewById(R.id.back_btn).setOnClickListener(view -> {
                // Tracks the click, finishes this screen, then lets CustomBackStack handle upward
                // navigation, in the same order as the action bar's home item in
                // onOptionsItemSelected.
                new TrackingHelper.trackBackButtonClicks().execute();
                this.finish();
                CustomBackStack.getInstance().handleUp(this);
            });

        } else {
            setContentView(R.layout.activity_settings);
            contentFrame = findViewById(R.id.content_frame);
            // The support action bar can be absent, depending on the theme in use, so the up arrow
            // is enabled only when one exists.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
        setTitle(R.string.settings_activity_label);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The activity_settings layout is inflated into content_frame in both branches, after
        // setContentView has run.
        inflater.inflate(R.layout.activity_settings, contentFrame);
        // On recreation the FragmentManager restores the existing fragment itself, so a new one is
        // added only on first creation; otherwise two copies would stack in fragment_content.
        if (savedInstanceState == null) {
            Fragment fragment = new SettingsFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction =
                    fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment, "FRAG_SETTINGS");

            transaction.commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavEvent navEvent) {
        Bundle args = new Bundle();
        NavScreen navScreen = navEvent.getNavScreen();
        // Each case chooses a target and its extras: CONTACT_AUTHOR opens ContactActivity with
        // isContactAuthor=true, whereas CONTACT_MCK opens it with no extras and records two
        // tracking events; NavScreen values without a case are ignored.
        switch (navScreen) {
            case CONTACT_AUTHOR:
                args.putBoolean("isContactAuthor", true);
                CustomBackStack.getInstance().startActivityWithParentStack(ContactActivity.class, args, this);
                break;
            case REGISTER:
                args.putSerializable("extraScreen", NavScreen.REGISTER);
                CustomBackStack.getInstance().startActivityWithParentStack(AccountActivity.class, args, this);
                break;
            case TOPICS:
                CustomBackStack.getInstance().startActivityWithParentStack(TopicsActivity.class, null, this);
                break;
            case SIGN_IN:
                CustomBackStack.getInstance().startActivityWithParentStack(AccountActivity.class, null, this);
                break;
            case SETTINGS:
                // Reuses the tagged fragment when it exists, creating a new one only if the lookup
                // returns null, and adds the replace to the back stack so Back returns to the
                // prior content.
                Fragment settings = getSupportFragmentManager().findFragmentByTag("FRAG_SETTINGS");
                if (settings == null) {
                    settings = new SettingsFragment();
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, settings, "FRAG_SETTINGS").addToBackStack(null).commit();
                break;
            case TOGGLES:
                CustomBackStack.getInstance().startActivityWithParentStack(ToggleSettingsActivity.class, null, this);
                break;
            case HOME:
                // The same feature toggle used in onCreate decides which home screen is launched,
                // HomeContainerActivity when it is on and HomeActivity when it is off.
                if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
                    CustomBackStack.getInstance().startActivityWithParentStack(HomeContainerActivity.class, null, this);
                } else {
                    CustomBackStack.getInstance().startActivityWithParentStack(HomeActivity.class, null, this);
                }

                break;
            case CONTACT_MCK:
                CustomBackStack.getInstance().startActivityWithParentStack(ContactActivity.class, null, this);
                new TrackingHelper.trackSettingsUsage().execute("Contact Us");
                new TrackingHelper.trackContactStart().execute();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            // Handles the action bar's up arrow; any other item falls through to the base class.
            case android.R.id.home:
                new TrackingHelper.trackBackButtonClicks().execute();
                this.finish();
                CustomBackStack.getInstance().handleUp(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Marks the navigation drawer for reload before the default back handling finishes this
        // activity.
        NavDrawerManager.getInstance().setShouldReload(true);
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here is paired with registering in onResume; if the two calls were not
        // balanced, EventBus would either deliver to a paused activity or reject a second
        // registration of the same subscriber.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
