/*
 * Hosts the topics editor fragment. The bottom-navigation toggle chooses between a white theme
 * with an edit-topics layout and its own back button, or the classic layout with an action-bar up
 * button and the "topics" title. Both paths route up navigation through CustomBackStack.handleUp
 * after tracking the click. Intent extras become the fragment's arguments.
 */
package com.meldabex.insights.account;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.R;
import com.meldabex.insights.analytics.TrackingHelper;

public class TopicsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views created afterwards use it.
        if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
            setTheme(R.style.Theme_App_White);
        }
        super.onCreate(savedInstanceState);
        boolean init = false;
        boolean fromSignupPopup = false;
        // fromSignUpPopup is read only when extraInitSetup is present; otherwise both values stay
        // false.
        if (getIntent().hasExtra("extraInitSetup")) {
            init = getIntent().getBooleanExtra("extraInitSetup", false);
            fromSignupPopup = getIntent().getBooleanExtra("fromSignUpPopup", false);
        }

        if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
            setContentView(R.layout.activity_edit_topics);
            findViewById(R.id.back_btn).setOnClickListener(view -> {
                new TrackingHelper.trackBackButtonClicks().execute();
                CustomBackStack.getInstance().handleUp(this);
            });

            setTitle(R.string.personalize_your_feed);
        } else {
            setContentView(R.layout.activity_topics);
            // During initial setup there is no up button, so the user can only leave through the
            // fragment.
            if (getSupportActionBar() != null && !init) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            setTitle(R.string.topics_label);
        }

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            Fragment fragment = new TopicsEditorFragment();
            Bundle args = new Bundle();
            args.putBoolean("argInitialSetup", init);
            args.putBoolean("fromSignUpPopup", fromSignupPopup);
            fragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_content, fragment, "fragTopics")
                    .commit();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home item is treated like the layout back button: it is tracked, then
        // handled by CustomBackStack.
        if (id == android.R.id.home) {
            new TrackingHelper.trackBackButtonClicks().execute();
            CustomBackStack.getInstance().handleUp(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
