/*
 * Hosts MostPopularFragment inside the nav-drawer shell and titles the screen from a navigation
 * item. On first creation it reads a title and section id from the launch extras. With an id, it
 * looks the item's name up in the loaded navigation list; if no list is loaded, it asks
 * NavDrawerManager to load it and waits for a NavigationItemEvent, which the EventBus subscriber
 * turns into the fragment. The activity is registered with EventBus only between onStart and
 * onStop.
 */
package com.meldabex.insights.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.NavDrawerActivity;
import com.meldabex.insights.NavDrawerManager;
import com.meldabex.insights.R;
import com.meldabex.insights.data.NavigationItem;
import com.meldabex.insights.data.NavigationItemList;
import com.meldabex.insights.event.NavigationItemEvent;
import com.meldabex.insights.search.SearchActivity;
import com.meldabex.insights.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MostPopularActivity extends NavDrawerActivity {

    private static final String TAG = MostPopularActivity.class.getCanonicalName();

    /**
     * Uses add rather than replace, so each call puts another MostPopularFragment into
     * fragment_content under the same tag.
     */
    private void showFragment(String navigationItemName) {
        setTitle(navigationItemName);
        MostPopularFragment mostPopularFragment = new MostPopularFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, mostPopularFragment, "fragMostPop").commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup container = findViewById(R.id.content_frame);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_collections, container);

        // Both values default to an empty string, so a missing id reads as "" and skips the
        // lookup.
        String navigationItemName = readStringExtra("extraTitle", savedInstanceState, "");
        String navigationItemId = readStringExtra("sectionID", savedInstanceState, "");

        // After recreation the fragment manager restores the fragment, so this branch runs only on
        // first creation.
        if (savedInstanceState == null) {
            if (!navigationItemId.equalsIgnoreCase("")) {
                NavDrawerManager navDrawerManager = NavDrawerManager.getInstance();
                NavigationItemList navigationItemList = navDrawerManager.getLoadedNavigationList();
                NavigationItem selectedNavigationItem = null;
                // With no loaded list, loading starts for this id and onCreate returns without a
                // fragment; one appears only when a NavigationItemEvent reaches onEventMainThread.
                if (navigationItemList == null) {
                    navDrawerManager.initNavigationItemList(getApp(), getActivity(),
                            navigationItemId);
                    return;
                }
                // Each top-level item is searched through findNavigationItem and the first match
                // ends the loop; with no match the title extra stays.
                for (int i = 0; i < navigationItemList.size(); i++) {
                    Log.debug(TAG, "Searching in Subitem  " + navigationItemList.getNavigationItem(i).getString("id"));
                    selectedNavigationItem = navDrawerManager.findNavigationItem(navigationItemList.getNavigationItem(i), navigationItemId);
                    if (selectedNavigationItem != null)
                        break;
                }
                if (selectedNavigationItem != null)
                    navigationItemName = selectedNavigationItem.getString("name");
            }
            showFragment(navigationItemName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.browse, menu);

        return true;
    }

    /**
     * Delivered on the main thread, and only while the activity is registered between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavigationItemEvent navigationItemEvent) {
        showFragment(navigationItemEvent.getNavigationItem().getString("name"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            CustomBackStack.getInstance().startActivityWithParentStack(
                    SearchActivity.class, null, this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
