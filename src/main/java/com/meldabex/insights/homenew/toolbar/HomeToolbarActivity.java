/*
 * Activity that puts search and profile controls on the toolbar and hands their logic to
 * HomeToolbarPresenter. Clicks are forwarded to the presenter by view id. The presenter calls back
 * through HomeToolbarView to swap the profile icon, open settings or search, and set the title
 * text. initViews must run before onResume, refreshUser or setTitle, because those use the
 * presenter and icon it creates.
 */
package com.meldabex.insights.homenew.toolbar;

import android.view.View;
import android.widget.ImageView;

import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.R;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.search.SearchActivity;
import com.meldabex.insights.settingsui.SettingsActivity;

public class HomeToolbarActivity extends BaseActivity implements HomeToolbarView, View.OnClickListener {

    private HomeToolbarPresenter presenter;
    private ImageView profileIcon;

    protected void initViews() {
        findViewById(R.id.search_iv).setOnClickListener(this);
        profileIcon = findViewById(R.id.profile_iv);
        profileIcon.setOnClickListener(this);
        // The presenter is given this activity as its view, so its decisions come back through the
        // HomeToolbarView methods below.
        presenter = new HomeToolbarPresenter(this, new ResourceProvider(this), new AnalyticsTracker());
    }

    protected void refreshUser() {
        // Called on every resume, so the icon follows the user current at that moment; a null user
        // gets the menu icon.
        presenter.updateForUser(UserManager.getInstance().getUser(this));
    }

    @Override
    public void showProfileIcon() {
        profileIcon.setImageResource(R.drawable.ic_profile);
        profileIcon.setContentDescription(getString(R.string.profile_icon_description));
    }

    @Override
    public void openSettings() {
        CustomBackStack.getInstance().startActivityWithParentStack(SettingsActivity.class, null, this);
    }

    @Override
    public void openSearch() {
        CustomBackStack.getInstance().startActivityWithParentStack(SearchActivity.class, null, this);
    }

    @Override
    public void onClick(View v) {
        // Only the clicked view's id is passed; the presenter ignores ids it has no handler for.
        presenter.dispatchClick(v.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUser();
    }

    @Override
    public void showMenuIcon() {
        profileIcon.setImageResource(R.drawable.ic_menu_icon);
        profileIcon.setContentDescription(getString(R.string.overflow_icon_description));
    }

    @Override
    public void setTitle(int resourceId) {
        // Routed through the presenter, which may swap the home title for another string before it
        // calls setTitleText.
        presenter.showTitle(resourceId);
    }

    @Override
    public void setTitleText(String title) {
        // toolbar is a field inherited from BaseActivity.
        toolbar.setTitle(title);
    }
}
