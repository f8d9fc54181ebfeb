/*
 * Shows a CollectionsFragment for one collection feed inside the drawer activity. On a fresh start
 * it reads a title, a feed key and three collection flags. When a section id is given, it looks
 * that section up in the loaded drawer list and uses the section's name and urlKey. If the list is
 * not loaded yet, it starts loading and waits for a NavigationItemEvent to show the fragment.
 * onNewIntent swaps in a fragment built from the new intent, and the search menu item opens
 * SearchActivity.
 */
package com.meldabex.insights.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.NavDrawerActivity;
import com.meldabex.insights.NavDrawerManager;
import com.meldabex.insights.R;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.data.NavigationItem;
import com.meldabex.insights.data.NavigationItemList;
import com.meldabex.insights.event.NavigationItemEvent;
import com.meldabex.insights.search.SearchActivity;
import com.meldabex.insights.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionsActivity extends NavDrawerActivity {

    private static final String TAG = CollectionsActivity.class.getCanonicalName();
    /**
     * Kept as fields because both showCollectionFragment and onNewIntent choose the fragment
     * variant from these flags.
     */
    private boolean isFromCollection;
    private boolean isEditorsChoice;
    private boolean isSpecialCollection;

    /**
     * Uses the full newInstance when any flag is set, and newSimpleInstance otherwise, which
     * leaves the flags out of the arguments. Adds rather than replaces, so it is meant for an
     * empty container.
     */
    private void showCollectionFragment(String title, String feedKey){
        setTitle(title);
        Fragment fragmentCollectionFragment = isFromCollection || isEditorsChoice  || isSpecialCollection ? CollectionsFragment.newInstance(feedKey, title, isFromCollection, isEditorsChoice, isSpecialCollection)
                : CollectionsFragment.newSimpleInstance(feedKey, title);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_content, fragmentCollectionFragment, "fragCollections")
                .commit();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.debug(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        ViewGroup root = findViewById(R.id.content_frame);
        LayoutInflater.from(this).inflate(R.layout.activity_collections, root);

        String title = readStringExtra("extraTitle", savedInstanceState, "");
        String sectionId = readStringExtra("sectionID", savedInstanceState, "");

        // Tracks the title from the intent, before any lookup by section id can change it. This
        // happens on every creation.
        new TrackingHelper.trackNavTrayUsageLink().execute(title);

        String feedKey = readStringExtra("extraFeedKey", savedInstanceState, "");
        isFromCollection = readBooleanExtra("isFromCollection", savedInstanceState, false);
        isEditorsChoice = readBooleanExtra("extraIsEditorsChoice", savedInstanceState, false);
        isSpecialCollection = readBooleanExtra("extraIsSpecialCollection", savedInstanceState, false);

        // On recreation the fragment manager restores the existing fragment, so nothing is added.
        if (savedInstanceState == null) {

            Log.debug(TAG, "savedInstanceState null");

            // resolve title and feed key from the section id
            if (!sectionId.equalsIgnoreCase("")) {
                Log.debug(TAG, "sectionId not null");

                NavDrawerManager drawerManager = NavDrawerManager.getInstance();
                NavigationItemList navigationItemList = drawerManager.getLoadedNavigationList();

                if (navigationItemList == null) {
                    Log.debug(TAG, "navigationItemList null");

                    // Returns before showing anything. The fragment is added later by
                    // onEventMainThread, once the event arrives.
                    NavDrawerManager.getInstance().initNavigationItemList(getApp(), getActivity(), sectionId);
                    return;

                } else {

                    // Checks the top-level items in order and stops at the first one for which
                    // findNavigationItem returns a node. If none matches, the title and feed key
                    // from the intent stay.
                    for (int i = 0; i < navigationItemList.size(); i++) {

                        Log.debug(TAG, "Searching in Subitem " + " " + navigationItemList.getNavigationItem(i).getString("id"));

                        NavigationItem node = NavDrawerManager.getInstance().findNavigationItem(navigationItemList.getNavigationItem(i), sectionId);

                        if (node != null) {
                            title = node.getString("name");
                            feedKey = node.getString("urlKey");
                            break;
                        }
                    }
                }
            }

            showCollectionFragment(title, feedKey);

        } else {
            Log.debug(TAG, "savedInstanceState not null");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Log.debug(TAG, "onCreateOptionsMenu()");

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.browse, menu);

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavigationItemEvent navigationItemEvent) {

        Log.debug(TAG, "onEventMainThread()");

        NavigationItem navigationItem = navigationItemEvent.getNavigationItem();
        showCollectionFragment(navigationItem.getString("name"), navigationItem.getString("urlKey"));
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        Log.debug(TAG, "onNewIntent()");

        // Intents flagged isFromUp are ignored. Otherwise setIntent runs before the reads, which
        // pass null for saved state so the values are taken with the new intent in place.
        if (!readBooleanExtra("isFromUp", intent.getExtras(), false)) {

            setIntent(intent);
            String title = readStringExtra("extraTitle", null, "");
            setTitle(title);

            String feedKey = readStringExtra("extraFeedKey", null, "");
            isFromCollection = readBooleanExtra("isFromCollection", null, false);
            isEditorsChoice = readBooleanExtra("extraIsEditorsChoice", null, false);
            isSpecialCollection = readBooleanExtra("extraIsSpecialCollection", null, false);

            restartDrawerLoader(true);

            Fragment fragmentCollectionFragment = isFromCollection || isEditorsChoice || isSpecialCollection ? CollectionsFragment.newInstance(feedKey, title, isFromCollection, isEditorsChoice, isSpecialCollection)
                    : CollectionsFragment.newSimpleInstance(feedKey, title);
            // commitAllowingStateLoss is used because a new intent can arrive after state is
            // saved, when a plain commit would throw IllegalStateException.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_content, fragmentCollectionFragment, "fragCollections")
                    .commitAllowingStateLoss();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.debug(TAG, "onOptionsItemSelected()");

        if (item.getItemId() == R.id.search) {
            // Opens search through the shared back stack with no arguments.
            CustomBackStack.getInstance().startActivityWithParentStack(SearchActivity.class, null, this);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {

        Log.debug(TAG, "onStart()");

        // EventBus throws if a subscriber registers twice, so registration is guarded. It also
        // happens before super.onStart.
        if (!EventBus.getDefault().isRegistered(this)) {
            Log.debug(TAG, "onStart - Registering");
            EventBus.getDefault().register(this);
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.debug(TAG, "onStop()");
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
