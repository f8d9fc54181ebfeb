/*
 * Shows a CollectionsFragment for the collection named by the launching intent. onCreate reads the
 * title, feed key and three collection flags from extras or saved state. When a section id is
 * given, the title and feed key come instead from the matching item in NavDrawerManager's loaded
 * navigation list. If that list is not loaded yet, onCreate starts loading it, and the
 * NavigationItemEvent handler adds the fragment later. The flags, kept in fields, choose between
 * the full and the simple fragment factory, and a new intent not flagged isFromUp replaces the
 * fragment.
 */
package com.meldabex.insights.homenew.sectionfeed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.NavDrawerManager;
import com.meldabex.insights.R;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.data.NavigationItem;
import com.meldabex.insights.data.NavigationItemList;
import com.meldabex.insights.event.NavigationItemEvent;
import com.meldabex.insights.home.CollectionsFragment;
import com.meldabex.insights.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionsActivity extends BaseActivity {
    private static final String TAG = CollectionsActivity.class.getCanonicalName();

    /**
     * Flags shared by onCreate, onNewIntent and the event handler; any one of them being set
     * selects CollectionsFragment.newInstance.
     */
    private boolean isFromCollection;
    private boolean isEditorsChoice;
    private boolean isSpecialCollection;

    private void showCollectionsFragment(String title, String urlKey) {
        setTitle(title);
        // E.g. with all three flags false this calls newSimpleInstance(urlKey, title); with only
        // isEditorsChoice true it calls newInstance and passes the flags through.
        Fragment fragment = (isFromCollection || isEditorsChoice || isSpecialCollection) ? CollectionsFragment.newInstance(urlKey, title,
                isFromCollection, isEditorsChoice, isSpecialCollection) : CollectionsFragment.newSimpleInstance(urlKey, title);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adds rather than replaces; onNewIntent is the path that replaces.
        fragmentManager.beginTransaction().add(R.id.fragment_content,
                fragment, "fragCollections").commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint({"NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate()");
        setTheme(R.style.Theme_App_White);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections_new);
        findViewById(R.id.back_btn).setOnClickListener(view -> onBackPressed());

        String title = readStringExtra("extraTitle", savedInstanceState, "");
        String sectionID = readStringExtra("sectionID", savedInstanceState, "");

        // Runs before the saved-state check, so tracking fires on every creation, recreation
        // included.
        new TrackingHelper.trackNavTrayUsageLink().execute(title);

        String urlKey = readStringExtra("extraFeedKey", savedInstanceState, "");
        isFromCollection = readBooleanExtra("isFromCollection", savedInstanceState, false);
        isEditorsChoice = readBooleanExtra("extraIsEditorsChoice", savedInstanceState, false);
        isSpecialCollection = readBooleanExtra("extraIsSpecialCollection", savedInstanceState, false);

        // After recreation nothing is added, because the fragment manager restores
        // fragCollections.
        if (savedInstanceState == null) {
            Log.debug(TAG, "savedInstanceState null");

            // An empty section id skips the lookup, and the title and feed key come straight from
            // the extras.
            if (!sectionID.equalsIgnoreCase("")) {
                Log.debug(TAG, "sectionId not null");
                NavigationItemList navigationItemList = NavDrawerManager.getInstance().getLoadedNavigationList();
                // The list is not loaded yet, so loading starts and onCreate returns; the fragment
                // is added when the NavigationItemEvent arrives, with the flags read above already
                // set.
                if (navigationItemList == null) {
                    Log.debug(TAG, "navigationItemList null");
                    NavDrawerManager.getInstance().initNavigationItemList(getApp(), getActivity(), sectionID);
                    return;
                }

                // Searches each top-level item with findNavigationItem; the first non-null match
                // supplies the title and urlKey, and if nothing matches, the extras' values stay.
                for (int i = 0; i < navigationItemList.size(); i++) {
                    Log.debug(TAG, "Searching in Subitem  " + navigationItemList.getNavigationItem(i).getString("id"));
                    NavigationItem navigationItem = NavDrawerManager.findNavigationItem(navigationItemList.getNavigationItem(i), sectionID);
                    if (navigationItem != null) {
                        title = navigationItem.getString("name");
                        urlKey = navigationItem.getString("urlKey");
                        break;
                    }
                }
            }
            showCollectionsFragment(title, urlKey);

        } else {
            Log.debug(TAG, "savedInstanceState not null");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavigationItemEvent navigationItemEvent) {
        Log.debug(TAG, "onEventMainThread()");
        // Takes the name and urlKey from the event item rather than from the extras.
        showCollectionsFragment(navigationItemEvent.getNavigationItem().getString("name"),
                navigationItemEvent.getNavigationItem().getString("urlKey"));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.debug(TAG, "onNewIntent()");
        if (!readBooleanExtra("isFromUp", intent.getExtras(), false)) {
            setIntent(intent);
            // The intent is stored first and null is passed as saved state, so these reads refer
            // to the new intent.
            String title = readStringExtra("extraTitle", null, "");
            setTitle(title);
            String urlKey = readStringExtra("extraFeedKey", null, "");
            isFromCollection = readBooleanExtra("isFromCollection", null, false);
            isEditorsChoice = readBooleanExtra("extraIsEditorsChoice", null, false);
            isSpecialCollection = readBooleanExtra("extraIsSpecialCollection", null, false);
            Fragment fragment = (isFromCollection || this.isEditorsChoice || isSpecialCollection) ? CollectionsFragment.newInstance(urlKey, title, isFromCollection, isEditorsChoice, isSpecialCollection) : CollectionsFragment.newSimpleInstance(urlKey, title);
            FragmentManager fragmentManager = getSupportFragmentManager();
            // commitAllowingStateLoss lets the replace go through even after the state has been
            // saved, though the change is then missing from that saved state.
            fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment, "fragCollections").commitAllowingStateLoss();
        }
    }

    @Override
    protected void onStart() {
        Log.debug(TAG, "onStart()");
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception; registering happens before super.onStart.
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
        // Unregistered on every stop, so onStart registers again when the activity returns.
        EventBus.getDefault().unregister(this);
    }


}
