/*
 * Shows one browse section by putting a BrowseFragment into fragment_content, built from the
 * section settings held in the fields. readArguments fills those settings from extras or saved
 * state. A normal launch adds the fragment in onCreate, while a deep-link launch adds nothing and
 * instead passes the section id to BrowseNavItemPresenter.openNavItem. A resolved item reaches
 * showNavigationItem either through a presenter callback or as a main-thread NavigationItemEvent,
 * received only between onStart and onStop; an event with no item falls back to showEmptyState. A
 * new intent not flagged isFromUp rereads the settings and replaces the fragment.
 */
package com.meldabex.insights.homenew.sectionfeed;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.NavDrawerManager;
import com.meldabex.insights.R;
import com.meldabex.insights.data.NavigationItem;
import com.meldabex.insights.event.NavigationItemEvent;
import com.meldabex.insights.home.BrowseFragment;
import com.meldabex.insights.home.presenter.BrowseNavItemPresenter;
import com.meldabex.insights.home.view.BrowseNavItemView;
import com.meldabex.insights.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseNavItemActivity extends BaseActivity implements BrowseNavItemView {
    private static final String TAG = BrowseNavItemActivity.class.getSimpleName();
    private BrowseNavItemPresenter presenter;
    /**
     * The section id from the extras; showEmptyState also uses it as the id of the fallback item
     * it builds.
     */
    private String sectionId;
    private int topicsCount;
    private String navigationItemId;
    private String navigationItemName;
    private boolean isSubscribed;
    private boolean fromDeepLink;
    private boolean allowSubscription;
    private boolean isFromCollection;
    private boolean isSpecialCollection;
    /**
     * Chooses which feed the fragment loads; showEmptyState overwrites it with "collectionURL".
     */
    private String feedKey;

    /**
     * View callback that starts loading the navigation list for the given section through the
     * shared NavDrawerManager.
     */
    @Override
    public void loadNavigationList(String sectionId) {
        NavDrawerManager.getInstance().initNavigationItemList(getApp(), getActivity(), sectionId);
    }

    /**
     * Reads every setting by key through the BaseActivity helpers, passing the saved state; the
     * presenter must already exist, because a deep link calls it at the end.
     */
    private void readArguments(Bundle savedInstanceState) {
        fromDeepLink = readBooleanExtra("from_deep_link", savedInstanceState, false);
        sectionId = readStringExtra("sectionID", savedInstanceState, "");
        navigationItemId = readStringExtra("navigation_item_id", savedInstanceState, "");
        navigationItemName = readStringExtra("navigation_item_name", savedInstanceState, "");
        isSubscribed = readBooleanExtra("isSubscribed", savedInstanceState, false);
        allowSubscription = readBooleanExtra("allowSubscription", savedInstanceState, false);
        isFromCollection = readBooleanExtra("isFromCollection", savedInstanceState, false);
        readBooleanExtra("isFromNav", savedInstanceState, false);
        topicsCount = readIntExtra("topicsCount", savedInstanceState, 0);
        isSpecialCollection = readBooleanExtra("extraIsSpecialCollection", savedInstanceState, false);
        // Sets the title from the extra for now; showNavigationItem sets it again once an item is
        // resolved.
        setTitle(navigationItemName);
        readStringExtra("extraDrawerHighlight", savedInstanceState, "");
        feedKey = readStringExtra("extraFeedKey", savedInstanceState, "");

        if (fromDeepLink) {
            presenter.openNavItem(sectionId, NavDrawerManager.getInstance());
        }
    }

    @Override
    public void showEmptyState() {
        try {
            feedKey = "collectionURL";
            isFromCollection = true;
            isSpecialCollection = true;
            // Minimal item document: the section id, an empty name, and both subscription flags
            // set to false.
            JSONObject itemJson = new JSONObject();
            itemJson.put("id", sectionId);
            itemJson.put("name", "");
            itemJson.put("subscribed", false);
            itemJson.put("allowSubscription", false);
            showNavigationItem(NavigationItem.fromDocument(itemJson));
        } catch (JSONException e) {
            Log.error(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void showNavigationItem(NavigationItem navigationItem) {
        // Overwrites the id, name and subscription fields from the item, keeping the collection
        // flags, topics count and feed key already held.
        navigationItemId = navigationItem.getString("id");
        navigationItemName = navigationItem.getString("name");
        isSubscribed = navigationItem.getBoolean("subscribed");
        allowSubscription = navigationItem.getBoolean("allowSubscription");
        setTitle(navigationItemName);
        BrowseFragment browseFragment = BrowseFragment.newInstance(navigationItemId, navigationItemName,
                isSubscribed, allowSubscription, isFromCollection, topicsCount, isSpecialCollection,
                feedKey);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Uses add rather than replace; on the deep-link path onCreate has added nothing to
        // fragment_content.
        fragmentManager.beginTransaction().add(R.id.fragment_content, browseFragment, "FRAG_BROWSE").commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in effect when the layout is
        // inflated.
        setTheme(R.style.Theme_App_White);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_feed);
        // Created before readArguments, which calls the presenter for deep links.
        presenter = new BrowseNavItemPresenter(this);
        readArguments(savedInstanceState);
        findViewById(R.id.back_btn).setOnClickListener(view -> onBackPressed());

        // Runs only on a fresh, non-deep-link start: after recreation the fragment manager
        // restores FRAG_BROWSE itself, and deep links wait for a resolved item.
        if (savedInstanceState == null && !fromDeepLink) {
            BrowseFragment browseFragment = BrowseFragment.newInstance(navigationItemId, navigationItemName,
                    isSubscribed, allowSubscription, isFromCollection, topicsCount, isSpecialCollection, feedKey);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_content, browseFragment, "FRAG_BROWSE")
                    .commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavigationItemEvent navigationItemEvent) {
        // Stops this activity's navigation loader before acting on the result.
        NavDrawerManager.getInstance().destroyNavigationLoader(this);

        NavigationItem navigationItem = navigationItemEvent.getNavigationItem();
        // A null item leads to the collection fallback in showEmptyState.
        if (navigationItem == null) {
            showEmptyState();
        } else {
            showNavigationItem(navigationItem);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents flagged isFromUp leave the current screen and the stored intent unchanged.
        if (!readBooleanExtra("isFromUp", intent.getExtras(), false)) {
            // The intent is stored before readArguments(null) runs, so any intent lookup there
            // sees the new extras; replace then swaps out the old FRAG_BROWSE.
            setIntent(intent);
            readArguments(null);
            BrowseFragment browseFragment = BrowseFragment.newInstance(navigationItemId, navigationItemName,
                    isSubscribed, allowSubscription, isFromCollection, topicsCount, isSpecialCollection,
                    feedKey);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_content, browseFragment, "FRAG_BROWSE")
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity is registered only while started, so non-sticky NavigationItemEvents posted
        // while it is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
