/*
 * Hosts a four-tab bottom bar that swaps fragments in one container. Taps on the tab containers go
 * to BottomNavigationPresenter, and so does the starting tab read from the intent in onCreate; the
 * presenter is built with this activity as its BottomNavigationView, so it can call the show
 * methods. Each show method marks its icon and label as selected, sets the title and toolbar
 * background, and replaces the container's fragment, pushing each switch onto the back stack.
 * initViews must bind the tab views before the presenter first calls back, and the presenter can
 * also report an expired session, which opens a sign-in dialog.
 */
package com.meldabex.insights.homenew.homecontainer;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.R;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.auth.TokenValidityInfo;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.homenew.bottomnav.presenter.BottomNavigationPresenter;
import com.meldabex.insights.homenew.bottomnav.view.BottomNavigationView;
import com.meldabex.insights.homenew.home.HomeFragment;
import com.meldabex.insights.homenew.multimedia.MultimediaFragment;
import com.meldabex.insights.homenew.savedarticles.view.SavedArticlesFragment;
import com.meldabex.insights.homenew.toolbar.HomeToolbarActivity;
import com.meldabex.insights.homenew.topics.view.TopicsFragment;
import com.meldabex.insights.util.Log;

public class HomeContainerActivity extends HomeToolbarActivity implements BottomNavigationView {

  /**
   * The views currently marked as selected; this is null until the first tab is shown, so
   * setSelectedTabs skips the clearing loop on that first call.
   */
  private View[] selectedTabs;
  private ImageView homeImageView;
  private ImageView multimediaImageView;
  private ImageView topicsImageView;
  private ImageView savedImageView;
  private TextView homeTextView;
  private TextView multimediaTextView;
  private TextView topicsTextView;
  private TextView savedTextView;
  private BottomNavigationPresenter bottomNavigationPresenter;

  /**
   * Clears the previous tab's views before selecting the new ones, so only one tab looks active;
   * e.g. going from home to topics deselects home's icon and label, then selects the topics pair.
   */
  private void setSelectedTabs(View... tabs) {
    if (this.selectedTabs != null) {
      for (View selectedTab : this.selectedTabs) {
        selectedTab.setSelected(false);
      }
    }
    this.selectedTabs = tabs;
    for (View selectedTab : tabs) {
      selectedTab.setSelected(true);
    }
  }

  @Override
  public void showHome() {
    setSelectedTabs(homeImageView, homeTextView);
    setTitle(R.string.home);
    toolbar.setBackgroundResource(R.drawable.home_container_toolbar_bg);
    showFragment(new HomeFragment(), HomeFragment.class.getSimpleName());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_home_container);
    // Binds the tab views before the presenter runs below, since any show method it triggers
    // selects those views.
    initViews();
    // Only the four tab containers get this listener, so onClick always passes one of their ids to
    // the presenter.
    findViewById(R.id.home_icon_container).setOnClickListener(this);
    findViewById(R.id.multimedia_icon_container).setOnClickListener(this);
    findViewById(R.id.topics_icon_container).setOnClickListener(this);
    findViewById(R.id.saved_icon_container).setOnClickListener(this);
    bottomNavigationPresenter = new BottomNavigationPresenter(this, new AnalyticsTracker(), new ResourceProvider(this));

    // Without the extra, the home container's id is used, so the activity opens on the home tab.
    int startingTab = getIntent().getIntExtra("bottom_tab", R.id.home_icon_container);

    // getSerializableExtra yields null when the extra is missing, so the presenter may receive a
    // null token state.
    TokenValidityInfo tokenValidityInfo =
        (TokenValidityInfo) getIntent().getSerializableExtra("token_validity_state");
    bottomNavigationPresenter.onItemClickWithToken(startingTab, tokenValidityInfo);
  }

  @Override
  public void showTopics() {
    setSelectedTabs(topicsImageView, topicsTextView);
    setTitle(R.string.topics);
    toolbar.setBackgroundResource(R.drawable.home_container_toolbar_bg);
    showFragment(new TopicsFragment(), TopicsFragment.class.getSimpleName());
  }

  private void showFragment(Fragment fragment, String tag) {
    // A fragment already registered under this tag is reused, and the newly built argument is then
    // discarded; the class's simple name serves as the tag.
    Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
    if (f == null) {
      f = fragment;
    }
    // Every tab switch is pushed under its tag, so the back stack grows by one entry per switch.
    getSupportFragmentManager().beginTransaction().replace(R.id.container, f, tag).addToBackStack(tag).commit();
  }

  @Override
  protected void initViews() {
    super.initViews();
    homeTextView = findViewById(R.id.home_tv);
    multimediaTextView = findViewById(R.id.multimedia_tv);
    topicsTextView = findViewById(R.id.topics_tv);
    savedTextView = findViewById(R.id.saved_tv);

    homeImageView = findViewById(R.id.home_iv);
    multimediaImageView = findViewById(R.id.multimedia_iv);
    topicsImageView = findViewById(R.id.topics_iv);
    savedImageView = findViewById(R.id.saved_iv);
  }

  @Override
  public void showMultimedia() {
    setSelectedTabs(multimediaImageView, multimediaTextView);
    setTitle(R.string.multimedia);
    // Only multimedia uses a plain white color here instead of the shared toolbar drawable, which
    // is why each other show method sets the drawable again.
    toolbar.setBackgroundResource(R.color.white);
    showFragment(MultimediaFragment.Companion.newInstance(), MultimediaFragment.class
        .getSimpleName());
  }

  @Override
  public void showSaved() {
    setSelectedTabs(savedImageView, savedTextView);
    setTitle(R.string.saved);
    toolbar.setBackgroundResource(R.drawable.home_container_toolbar_bg);
    showFragment(SavedArticlesFragment.Companion.newInstance(), SavedArticlesFragment.class
        .getSimpleName());
  }

  @Override
  public void onBackPressed() {
    // Queues one pop per entry, e.g. three tab switches give a count of 3 and three pops, so tab
    // history is discarded rather than stepped through before the superclass handles back.
    int count = getSupportFragmentManager().getBackStackEntryCount();
    for (int i = count; i > 0; i--) {
      getSupportFragmentManager().popBackStack();
    }
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    // The superclass sees the click first; the presenter then maps the view id to a tab.
    super.onClick(v);
    bottomNavigationPresenter.onItemClick(v.getId());
  }

  @Override
  public void showSessionTimeOut(String errorMsg) {
    Log.warn("HomeScreen", errorMsg);
    // The positive button routes to AccountActivity through CustomBackStack; the negative button
    // only dismisses, leaving the current tab in place.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder
        .setTitle(R.string.session_time_out_title)
        .setMessage(R.string.session_time_out_msg)
        .setPositiveButton(R.string.sign_in, (dialog, which) ->
            CustomBackStack.getInstance().startActivityWithParentStack(AccountActivity.class, null, getActivity()));
    builder.setNegativeButton(R.string.later, (dialog, id) -> dialog.dismiss());
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }
}
