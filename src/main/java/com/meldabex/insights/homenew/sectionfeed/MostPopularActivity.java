/*
 * Shows a MostPopularFragment under a title taken from the intent, or from the navigation item
 * that matches the given section id. When a section id is given but NavDrawerManager has no loaded
 * list, onCreate starts loading and adds nothing. The NavigationItemEvent handler, active between
 * onStart and onStop, then adds the fragment using the event item's name. Only the item's name is
 * used; the fragment is built without arguments.
 */
package com.meldabex.insights.homenew.sectionfeed;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.NavDrawerManager;
import com.meldabex.insights.R;
import com.meldabex.insights.data.NavigationItem;
import com.meldabex.insights.data.NavigationItemList;
import com.meldabex.insights.event.NavigationItemEvent;
import com.meldabex.insights.home.MostPopularFragment;
import com.meldabex.insights.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MostPopularActivity extends BaseActivity {
    private static final String TAG = MostPopularActivity.class.getCanonicalName();

    /**
     * The title affects only the activity; the fragment gets no arguments.
     */
    private void showMostPopularFragment(String title) {
        setTitle(title);
        MostPopularFragment fragment = new MostPopularFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment, "fragMostPop").commit();
    }

    @Override
    @SuppressLint({"NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_App_White);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections_new);
        findViewById(R.id.back_btn).setOnClickListener(view -> onBackPressed());
        String title = readStringExtra("extraTitle", savedInstanceState, "");
        String sectionID = readStringExtra("sectionID", savedInstanceState, "");
        // On recreation the fragment manager restores fragMostPop, so nothing is added.
        if (savedInstanceState == null) {
            if (!sectionID.equalsIgnoreCase("")) {
                NavigationItemList navigationItemList = NavDrawerManager.getInstance().getLoadedNavigationList();
                // The list is not loaded, so loading starts and onCreate returns; the event
                // handler adds the fragment later.
                if (navigationItemList == null) {
                    NavDrawerManager.getInstance().initNavigationItemList(getApp(), getActivity(), sectionID);
                    return;
                }
                // The first matching top-level branch supplies the title; if nothing matches, the
                // title from the extra stays.
                for (int i = 0; i < navigationItemList.size(); i++) {
                    Log.debug(TAG, "Searching in Subitem  " + navigationItemList.getNavigationItem(i).getString("id"));
                    NavigationItem navigationItem = NavDrawerManager.findNavigationItem(navigationItemList.getNavigationItem(i), sectionID);
                    if (navigationItem != null) {
                        title = navigationItem.getString("name");
                        break;
                    }
                }
            }
            showMostPopularFragment(title);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavigationItemEvent navigationItemEvent) {
        showMostPopularFragment(navigationItemEvent.getNavigationItem().getString("name"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, to receive the event that the load above leads to.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
