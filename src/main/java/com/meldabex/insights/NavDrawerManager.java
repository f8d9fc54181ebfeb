/*
 * Keeps process-wide navigation-drawer state that the drawer activities share through getInstance:
 * the loaded list, the mode, the selected topic, the expanded group ids and the scroll position.
 * It also holds a reload flag that other screens raise. initNavigationItemList runs a loader on an
 * activity, stores the result and posts the matching item on the EventBus; destroyNavigationLoader
 * ends that loader through the same id. clearState resets only where the user was in the drawer.
 */
package com.meldabex.insights;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.meldabex.insights.data.BrowseItemsLoader;
import com.meldabex.insights.data.NavigationItem;
import com.meldabex.insights.data.NavigationItemList;
import com.meldabex.insights.event.NavigationItemEvent;
import com.meldabex.insights.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * Singleton holding the navigation drawer's state (loaded list, mode, selected topic, expanded groups, position)
 * across the drawer activities, and loading the navigation list for screens opened by a section id.
 */
public class NavDrawerManager {

    private static final String TAG = NavDrawerManager.class.getSimpleName();
    /**
     * One fixed id lets initNavigationItemList and destroyNavigationLoader refer to the same
     * loader in an activity's LoaderManager; any other loader in that activity needs a different
     * id.
     */
    private static final int NAVIGATION_LOADER_ID = 387466365;

    public enum NavDrawerMode {
        EXPLORE, YOUR_TOPICS
    }

    private static final NavDrawerManager instance = new NavDrawerManager();

    private NavigationItemList loadedNavigationList;
    private NavDrawerMode currentMode;
    private String currentTopicId;
    /**
     * Raised by other screens, for example TopicsEditorFragment after topics are saved; clearState
     * leaves it unchanged.
     */
    private boolean shouldReload;
    /**
     * A set, so repeated expands are one entry: expanding a group twice and collapsing it once
     * leaves it collapsed.
     */
    private final Set<String> expandedGroups = new HashSet<>();
    /**
     * Holds {adapter position, top offset}; {0, 0} is the top of the list.
     */
    private int[] navDrawerLastKnownPosition = {0, 0};

    private NavDrawerManager() {
    }

    public static NavDrawerManager getInstance() {
        return instance;
    }

    /**
     * Leaves loadedNavigationList and shouldReload as they are.
     */
    public void clearState() {
        Log.debug(TAG, "clearState()");
        currentMode = null;
        currentTopicId = null;
        expandedGroups.clear();
        // A new array rather than zeroing the old one, so an array handed out earlier by the
        // getter keeps its values.
        navDrawerLastKnownPosition = new int[]{0, 0};
    }

    public boolean shouldReload() {
        return shouldReload;
    }

    public void setShouldReload(boolean shouldReload) {
        this.shouldReload = shouldReload;
    }

    public NavigationItemList getLoadedNavigationList() {
        return loadedNavigationList;
    }

    public void setLoadedNavigationList(NavigationItemList loadedNavigationList) {
        this.loadedNavigationList = loadedNavigationList;
    }

    public NavDrawerMode getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(NavDrawerMode currentMode) {
        this.currentMode = currentMode;
    }

    public String getCurrentTopicId() {
        return currentTopicId;
    }

    public void setCurrentTopicId(String currentTopicId) {
        this.currentTopicId = currentTopicId;
    }

    public void expandGroup(String id) {
        expandedGroups.add(id);
    }

    public void collapseGroup(String id) {
        expandedGroups.remove(id);
    }

    public boolean isGroupExpanded(String id) {
        return expandedGroups.contains(id);
    }

    public void setNavDrawerLastKnownPosition(int position, int top) {
        navDrawerLastKnownPosition = new int[]{position, top};
    }

    public int[] getNavDrawerLastKnownPosition() {
        // Returns the stored array itself, so writing into it changes the kept position.
        return navDrawerLastKnownPosition;
    }

    /** The item with this id: the given item itself or one of its descendants, else null. */
    public static NavigationItem findNavigationItem(NavigationItem item, String id) {
        // Depth-first in list order: this item first, then each child's subtree, and the first
        // match wins. Example: for A with children B(C) and D, a search for D checks A, B, C, then
        // D. A null id matches nothing, so the whole tree is walked and null is returned.
        if (id != null && id.equals(item.getString("id"))) {
            return item;
        }
        // Every item, including a leaf, must return a non-null child list here, because it is used
        // without a check.
        for (NavigationItem child : item.getNavigationItemList().getList()) {
            NavigationItem found = findNavigationItem(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Loads the navigation list, keeps it, and posts a {@link NavigationItemEvent} with the item of this id
     * (null when the list has none).
     */
    public void initNavigationItemList(MeldaBexApp app, Activity activity, String id) {
        Log.debug(TAG, "initNavigationItemList() " + id);
        // The cast requires a FragmentActivity. If a loader with this id already exists,
        // initLoader reuses it and its existing result is delivered again to these new callbacks.
        LoaderManager.getInstance((FragmentActivity) activity).initLoader(NAVIGATION_LOADER_ID, null, new LoaderManager.LoaderCallbacks<NavigationItemList>() {
            @Override
            public Loader<NavigationItemList> onCreateLoader(int loaderId, Bundle args) {
                return new BrowseItemsLoader(activity, app, false);
            }

            @Override
            public void onLoadFinished(Loader<NavigationItemList> loader, NavigationItemList items) {
                BrowseItemsLoader itemLoader = (BrowseItemsLoader) loader;
                // A null, unfinished or failed result is ignored: nothing is stored and no event
                // is posted, so subscribers hear nothing on failure.
                if (items == null || !itemLoader.isComplete() || !itemLoader.isSuccess()) {
                    return;
                }
                setLoadedNavigationList(items);
                NavigationItem found = null;
                // Searches each top-level tree in order and stops at the first hit; with no hit,
                // the event carries null.
                for (NavigationItem item : items.getList()) {
                    found = findNavigationItem(item, id);
                    if (found != null) {
                        break;
                    }
                }
                NavigationItemEvent event = new NavigationItemEvent();
                event.setNavigationItem(found);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onLoaderReset(Loader<NavigationItemList> loader) {
            }
        });
    }

    /**
     * Ends the loader started by initNavigationItemList, so its callbacks stop firing for this
     * activity.
     */
    public void destroyNavigationLoader(Activity activity) {
        LoaderManager.getInstance((FragmentActivity) activity).destroyLoader(NAVIGATION_LOADER_ID);
    }
}
