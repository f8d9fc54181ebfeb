/*
 * Hosts a left navigation drawer that loads a navigation tree through a loader, splits it into an
 * explore list and a your-topics list, and shows one of them in an ExpandableListView through the
 * inner adapter. The loaded tree, the selected mode, the expanded group ids, the scroll position,
 * the current topic id and a reload flag live in the NavDrawerManager singleton, so they carry
 * over between activities. Taps on tabs, groups and children lead to openTopic or to other screens
 * through CustomBackStack. An auth failure from the loader starts a sign-in reauth, and its result
 * always returns to Home.
 */
package com.meldabex.insights;

import static com.meldabex.insights.NavDrawerManager.getInstance;
import static com.meldabex.insights.util.Log.debug;
import static com.meldabex.insights.util.Log.error;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.meldabex.insights.NavDrawerManager.NavDrawerMode;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.TopicsActivity;
import com.meldabex.insights.account.TopicsManager;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.analytics.TrackingHelper.trackInternalLinkClick;
import com.meldabex.insights.analytics.TrackingHelper.trackLoginAttempt;
import com.meldabex.insights.analytics.TrackingHelper.trackMostPopular;
import com.meldabex.insights.analytics.TrackingHelper.trackNavTrayUsageSection;
import com.meldabex.insights.analytics.TrackingHelper.trackRecForYouLinks;
import com.meldabex.insights.analytics.TrackingHelper.trackScreenLinks;
import com.meldabex.insights.analytics.TrackingHelper.trackTopicEditClicks;
import com.meldabex.insights.analytics.TrackingHelper.trackTopicTagClick;
import com.meldabex.insights.analytics.TrackingHelper.trackYourTopicClick;
import com.meldabex.insights.data.BrowseItemsLoader;
import com.meldabex.insights.data.NavigationItem;
import com.meldabex.insights.data.NavigationItemList;
import com.meldabex.insights.data.User;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.BrowseNavItemActivity;
import com.meldabex.insights.home.CollectionsActivity;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.home.MostPopularActivity;
import com.meldabex.insights.loaderfw.McKBaseLoader;
import com.meldabex.insights.readinglist.ReadingListActivity;
import com.meldabex.insights.settingsui.SettingsActivity;
import com.meldabex.insights.ua.UATagsUtil;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavDrawerActivity extends BaseActivity {

    static final String TAG = NavDrawerActivity.class.getSimpleName();
    // Topic names that are hidden from the drawer.
    private static final String[] excludedNames = {};
    /**
     * The list the adapter reads on every call. It points at exploreItems or yourTopicsItems,
     * swapped by showExplore and showYourTopics, so group and child positions from the list view
     * always index into it.
     */
    private NavigationItemList currentItems = new NavigationItemList();
    /**
     * Saves the scroll position only once scrolling settles, so restoreListViewScrollPosition can
     * put the list back after a reload or in the next activity.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    int firstVisPos = drawerList.getFirstVisiblePosition();
                    View firstView = drawerList.getChildAt(0);
                    // With no visible child, an offset of 0 is stored. Example: item 5 at the top
                    // with its top 12 px above the list edge saves (5, -12).
                    int top = (firstView != null) ? firstView.getTop() : 0;
                    getInstance().setNavDrawerLastKnownPosition(firstVisPos, top);
                    break;
                case SCROLL_STATE_FLING:
                case SCROLL_STATE_TOUCH_SCROLL:
                default:
            }
        }
    };
    ExpandableListView drawerList;
    /**
     * Handles the four tab containers registered in onCreate. Home and Reading List navigate away,
     * while Your Topics and More Topics only switch the list shown inside the drawer.
     */
    private View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.nav_drawer_header_two:
                break;

            case R.id.reading_list_container:
                new trackNavTrayUsageSection().execute("Reading List");
                closeGlobalNavDrawer();
                // When this screen is already showing, the tap only closes the drawer; otherwise
                // the shared drawer state is cleared before the new screen starts.
                if (!(getActivity() instanceof ReadingListActivity)) {
                    getInstance().clearState();
                    debug(TAG, "gotoReadingList()");

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hamburger", true);
                    CustomBackStack.getInstance().startActivityWithParentStack(ReadingListActivity.class, bundle, this);
                }
                break;

            case R.id.home_container:
                new trackNavTrayUsageSection().execute("Home");
                closeGlobalNavDrawer();
                if (!(getActivity() instanceof HomeActivity)) {
                    getInstance().clearState();
                    debug(TAG, "gotoHome()");
                    CustomBackStack.getInstance().startActivityWithParentStack(HomeActivity.class, null,this);
                }
                break;

            case R.id.your_topics_container:
                new trackNavTrayUsageSection().execute("Your Topics");
                // Signed-out users get a sign-in dialog instead, because for them onLoadFinished
                // leaves yourTopicsItems as an empty list.
                if (UserManager.getInstance().getUser(this) == null)
                {
                    MckDialog d = MckDialog.createDialog(MckDialogType.SIGN_IN);
                    d.show(getSupportFragmentManager(), "fragMckDialog");
                }
                else
                {
                    showYourTopics();
                }
                break;

            case R.id.explore_container:
                new trackNavTrayUsageSection().execute("More Topics");
                showExplore();
                break;

            default:
                debug(TAG, "showUnimplementedToast()");
                Toast.makeText(this, "This feature is not yet implemented.", Toast.LENGTH_SHORT).show();
        }
    };
    protected ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private NavDrawerAdapter drawerAdapter;
    private NavigationItemList exploreItems;
    private NavigationItemList yourTopicsItems;
    protected Handler handler;
    private int subscribedTopicsCount;
    /**
     * Turns the loaded navigation tree into exploreItems and yourTopicsItems, then applies the
     * stored mode, expansion and scroll position. A missing explore section triggers a forced
     * retry, and an auth failure triggers reauth.
     */
    private LoaderManager.LoaderCallbacks<NavigationItemList> loaderCallbacks = new LoaderManager.LoaderCallbacks<NavigationItemList>() {
        @Override
        public Loader<NavigationItemList> onCreateLoader(int id, Bundle args) {
            debug(TAG, "onCreateLoader()");
            // The manager's reload flag wins and is cleared here, so a pending reload request is
            // used up by the next loader created. Only when the flag is false does the
            // argForceDownload argument from restartDrawerLoader count.
            boolean forceDownload = getInstance().shouldReload();
            getInstance().setShouldReload(false);
            if (!forceDownload && args != null) {
                forceDownload = args.getBoolean("argForceDownload", false);
            }
            return new BrowseItemsLoader(getActivity(), getApp(), forceDownload);
        }

        @Override
        public void onLoadFinished(Loader<NavigationItemList> loader, NavigationItemList items) {
            debug(TAG, "onLoadFinished()");
            // Ignores results from any loader other than the one started under this id in onCreate
            // and restartDrawerLoader.
            if (loader.getId() != 387466364) {
                return;
            }

            McKBaseLoader itemLoader = (BrowseItemsLoader) loader;
            if (items == null) {
                error(TAG, "Couldn't load navigation items.");
                return;
            }
            debug(TAG, "Loaded " + items.size() + " navigation items.");

            // If it's complete, a success, and we have some results, build the drawer lists.
            if (itemLoader.isComplete() && itemLoader.isSuccess() && items.size() > 0) {
                List<NavigationItem> navItems = items.getList();
                // The full response is stored in NavDrawerManager before it is split into the two
                // drawer lists.
                getInstance().setLoadedNavigationList(items);
                User user = UserManager.getInstance().getUser(NavDrawerActivity.this);
                // these will be populated if they did come.
                NavigationItem explore = null;
                NavigationItem recForYou = null;

                // Signed out: only the default feed is searched. It becomes the explore source,
                // and yourTopicsItems is reset to an empty list.
                if (user == null) {
                    for (NavigationItem navItem : navItems) {
                        // default feed for signed-out users
                        if ("{6A56A827-AC1A-419B-B2E0-3BCA538A0FB7}".equals(navItem.getString("id"))) {
                            yourTopicsItems = new NavigationItemList();
                            explore = navItem;
                        }
                    }
                    // A missing explore section sets the reload flag and, if this load was not
                    // already forced, retries with a forced download. If the forced load also
                    // lacks it, the flag stays set, so onStart or onResume tries again.
                    if (explore == null) {
                        getInstance().setShouldReload(true);
                        if (!itemLoader.getForceDownload()) {
                            restartDrawerLoader(true);
                        }
                        return;
                    }
                } else {
                    // Signed in: three sections are picked out by id, with each item checked
                    // against all three. A later item with the same id overwrites an earlier
                    // match.
                    for (NavigationItem navItem : navItems) {
                        // explore categories
                        if ("{A5A6B183-4D2B-4B5E-8ED4-37B8DDA33A41}".equals(navItem.getString("id"))) {
                            explore = navItem;
                        }
                        // subscribed topics
                        else if("{DF5E489E-EFB9-47E4-BDA4-929D4494F054}".equals(navItem.getString("id"))) {
                            yourTopicsItems = navItem.getNavigationItemList();
                            // Subscribed topic names go to the tags helper. The count is kept here
                            // and in TopicsManager, and openTopic later passes it on as
                            // topicsCount.
                            final ArrayList<String> arrayList = new ArrayList<>();
                            for (NavigationItem item : yourTopicsItems.getList()) {
                                arrayList.add(item.getString("name"));
                                debug(TAG, "Subscribed Items - "+item.getString("name"));
                            }
                            UATagsUtil.setSubscribedTopicTags(arrayList);
                            subscribedTopicsCount = yourTopicsItems.size();
                            // set the total count of subscribed topics on load
                            TopicsManager.getInstance().setTopicsCount(subscribedTopicsCount);
                        }
                        // recommendations
                        else if ("{E764B1C8-035B-4354-917B-13B6D0DF0CE6}".equals(navItem.getString("id"))){
                            recForYou = navItem;
                            // set as a category
                            recForYou.setIsCategory(true);
                        }

                    }
                    if (explore == null) {
                        getInstance().setShouldReload(true);
                        if (!itemLoader.getForceDownload()) {
                            restartDrawerLoader(true);
                        }
                        return;
                    }
                }

                // Builds one flat group list: the recommendations item, then its children, then
                // each explore category that has children, each followed by its subcategories.
                // Example: categories A (a1, a2) and B (none) give [A, a1, a2]; B is marked a
                // category but left out.
                exploreItems = new NavigationItemList();
                boolean isLoggedIn = UserManager.getInstance().getUser(NavDrawerActivity.this) != null;
                if(isLoggedIn && recForYou != null) {
                    exploreItems.getList().add(recForYou);
                    for(NavigationItem item : recForYou.getNavigationItemList().getList()) {
                        if(!Arrays.asList(excludedNames).contains(item.getString("name"))){
                            exploreItems.getList().add(item);
                        }
                    }
                }
                // loop through the categories and not the subcategories
                for (final NavigationItem item : explore.getNavigationItemList().getList()) {
                    // Marking each explore category as a category makes it render with the heading
                    // layout and makes its group click do nothing.
                    item.setIsCategory(true);
                    if(item.getNavigationItemList().getList().size() > 0) {
                        exploreItems.getList().add(item);
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (final NavigationItem subcategory : item.getNavigationItemList().getList()) {
                            arrayList.add(subcategory.getString("name"));
                            debug(TAG, "Excluded topic - "+subcategory.getString("name"));
                            if(!Arrays.asList(excludedNames).contains(subcategory.getString("name"))){
                                exploreItems.getList().add(subcategory);
                            }
                        }
                        // Called once per non-empty category, each time with only that category's
                        // subcategory names.
                        UATagsUtil.setExploreTopicTags(arrayList);
                    }
                }

                // The adapter is attached only when there is explore content. drawerList is
                // checked because it is set only in setupDrawer.
                if(exploreItems.size() > 0 && drawerList != null) {
                    drawerList.setAdapter(drawerAdapter);
                }

                currentItems = exploreItems;
                // A mode stored earlier in the session wins. Otherwise signed-out users start on
                // Explore and signed-in users on Your Topics.
                NavDrawerMode mode = getInstance().getCurrentMode();
                if (mode == null) {
                    if (UserManager.getInstance().getUser(NavDrawerActivity.this) == null) {
                        mode = NavDrawerMode.EXPLORE;
                    } else {
                        mode = NavDrawerMode.YOUR_TOPICS;
                    }
                }

                if (mode == NavDrawerMode.EXPLORE) {
                    showExplore();
                } else {
                    showYourTopics();
                }

                // Runs after the mode has set currentItems, because both group expansion and the
                // saved scroll position index into that list.
                expandDrawerGroups();
                restoreListViewScrollPosition();
            } else if (itemLoader.isComplete() && itemLoader.wasAuthFailure()) {
                startReauth();
            } else {
                // Reached for unfinished loads, unsuccessful loads that are not auth failures, and
                // empty results. This branch only logs.
                error(TAG, "Loader error.. Restarting.. " + itemLoader.isSuccess()+" Loader Completed.. "+itemLoader.isComplete()+" Item List Count"+items.size());
            }
        }

        @Override
        public void onLoaderReset(Loader<NavigationItemList> loader) {
        }
    };
    /**
     * Child positions index the children of the group at groupPosition in currentItems, not the
     * flat group list.
     */
    private ExpandableListView.OnChildClickListener childClickListener = (parent, clickedView, groupPosition, childPosition, id) -> {
        debug(TAG, "navItemChildClickListener - onChildClick()");
        closeGlobalNavDrawer();

        NavigationItem item = currentItems.getNavigationItem(groupPosition);
        item = item.getNavigationItemList().getNavigationItem(childPosition);

        openTopic(item);
        return true;
    };

    /**
     * Picks the target screen from the item's urlKey and fills its Bundle. The three collection
     * keys go to CollectionsActivity, mostPopularURL goes to MostPopularActivity, and any other
     * key goes to BrowseNavItemActivity with the topic's id, name, subscription fields and topic
     * count.
     */
    private void openTopic(NavigationItem item) {
        debug(TAG, "clickOnTopic()");
        closeGlobalNavDrawer();
        final String topicId;
        final String topicName;
        final boolean subscribed, allowSubscription;
        final String urlKey;
        Class activity;

        topicId = item.getString("id");
        topicName = item.getString("name");
        subscribed = item.getBoolean("subscribed");
        allowSubscription = item.getBoolean("allowSubscription");
        urlKey = item.getString("urlKey");

        new trackTopicTagClick().execute(topicName);
        Bundle b = new Bundle();
        // Stored before launching, so isItemSelected highlights this topic the next time the
        // drawer rows are drawn.
        getInstance().setCurrentTopicId(topicId);

        if ("specialCollectionURL".equals(urlKey) || "meldabexClassicsURL".equals(urlKey) || "getEditorsChoiceURL".equals(urlKey)) {
            b.putString("extraTitle", topicName);
            b.putString("extraFeedKey", urlKey);
            if ("specialCollectionURL".equals(urlKey)) {
                b.putBoolean("extraIsSpecialCollection", true);
            }
            // Editor's choice carries the same topic fields as a plain topic, plus
            // extraIsEditorsChoice; the other two collection keys get only isFromCollection.
            // Example: specialCollectionURL sends the title, the feed key,
            // extraIsSpecialCollection and isFromCollection.
            if("getEditorsChoiceURL".equals(urlKey)) {
                b.putString("navigation_item_id", topicId);
                b.putString("navigation_item_name", topicName);
                b.putBoolean("isSubscribed", subscribed);
                b.putBoolean("allowSubscription", allowSubscription);
                b.putInt("topicsCount", TopicsManager.getInstance().getTopicsCount());
                b.putBoolean("isFromNav",true);
                b.putBoolean("extraIsEditorsChoice", true);
                activity = CollectionsActivity.class;
                new trackRecForYouLinks().execute(topicName);
            }
            else {
                b.putBoolean("isFromCollection", true);
                activity = CollectionsActivity.class;
            }
        }
        else if ("mostPopularURL".equals(urlKey)) {
            new trackMostPopular().execute();
            b.putString("extraTitle", topicName);
            activity = MostPopularActivity.class;
        }
        else {
            b.putString("navigation_item_id", topicId);
            b.putString("navigation_item_name", topicName);
            b.putBoolean("isSubscribed", subscribed);
            b.putBoolean("allowSubscription", allowSubscription);
            b.putInt("topicsCount", TopicsManager.getInstance().getTopicsCount());
            b.putBoolean("isFromNav",true);
            activity = BrowseNavItemActivity.class;
        }
        if(item.getBoolean("subscribed")){
            new trackYourTopicClick().execute(topicName);
        }
        else {
            new trackTopicTagClick().execute(topicName);
        }
        // Every route passes hamburger=true and starts through CustomBackStack with this activity
        // as the parent.
        b.putBoolean("hamburger", true);
        CustomBackStack.getInstance().startActivityWithParentStack(activity, b, NavDrawerActivity.this);

    }

    /**
     * Reached from onActivityResult for the reauth request whatever the result code, so reauth
     * always ends at HomeActivity.
     */
    public void handleReauth() {
        debug(TAG, "handleReauth()");

        CustomBackStack.getInstance().startActivityWithParentStack(HomeActivity.class, null,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        debug(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        // A KILL_ME extra finishes the activity right after its layout is set, before the handler,
        // loader or drawer is set up.
        boolean killIt = intent.getBooleanExtra("KILL_ME", false);
        if (killIt) {
            finish();
            return;
        }

        handler = new Handler();

        boolean deeplinkEditTopics = intent.getBooleanExtra("EDIT_TOPIC_DEEPLINK", false);
        if(deeplinkEditTopics) {
            // The sign-in dialog for the edit-topics deep link is posted 200 ms later instead of
            // being shown directly inside onCreate.
            handler.postDelayed(() -> {
                MckDialog d = MckDialog.createDialog(MckDialogType.SIGN_IN);
                d.show(getSupportFragmentManager(), "fragMckDialog");

            }, 200);
        }
        // Starts or reconnects to the drawer loader under the shared id; its results arrive in
        // loaderCallbacks.
        LoaderManager.getInstance(this).initLoader(387466364, null, loaderCallbacks);
        setupDrawer();
        findViewById(R.id.reading_list_container).setOnClickListener(clickListener);
        findViewById(R.id.your_topics_container).setOnClickListener(clickListener);
        findViewById(R.id.home_container).setOnClickListener(clickListener);
        findViewById(R.id.explore_container).setOnClickListener(clickListener);
        // This button is visible only in Your Topics mode, where showYourTopics shows it.
        findViewById(R.id.your_topics_edit_button).setOnClickListener(view -> {
            closeGlobalNavDrawer();

            Bundle b = new Bundle();
            b.putBoolean("hamburger", true);
            CustomBackStack.getInstance().startActivityWithParentStack(TopicsActivity.class, b, getActivity());

            new trackTopicEditClicks().execute();
        });
        findViewById(R.id.btn_settings).setOnClickListener(view -> {
            closeGlobalNavDrawer();
            CustomBackStack.getInstance().startActivityWithParentStack(SettingsActivity.class, null,NavDrawerActivity.this);
        });

    }

    /**
     * Wires the toolbar toggle to the drawer layout, locks the right-hand drawer closed, and
     * attaches the group, child and scroll listeners to the list. closeGlobalNavDrawer,
     * expandDrawerGroups and the show methods all depend on the fields set here.
     */
    private void setupDrawer() {
        debug(TAG, "setupDrawer()");

        drawerLayout = findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.desc_open_drawer, R.string.desc_close_drawer) {
            public void onDrawerClosed(View view) {
                // The options menu is rebuilt on both open and close so it can follow the drawer
                // state.
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        drawerList = findViewById(R.id.nav_drawer_list);
        drawerAdapter = new NavDrawerAdapter(this);
        drawerList.setOnGroupClickListener(new DrawerGroupClickListener());
        drawerList.setOnChildClickListener(childClickListener);
        drawerList.setOnScrollListener(scrollListener);

        // The list itself gets no content description, because each row sets its own in the
        // adapter. The delegate only logs whether the drawer is open on window state changes.
        drawerList.setContentDescription(null);
        drawerList.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                super.sendAccessibilityEvent(host, eventType);
                if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                    debug(TAG, "isOpen - " + drawerLayout.isDrawerOpen(GravityCompat.START));
                }
            }
        });
    }

    private void closeGlobalNavDrawer() {
        debug(TAG, "closeGlobalNavDrawer()");
        // Closes the start-side drawer. The drawer handlers that start another screen call this
        // first.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Reapplies the expansion recorded by id in NavDrawerManager, so groups opened earlier stay
     * open after a reload or in another activity. It does nothing when currentItems is null or its
     * size differs from the adapter's group count.
     */
    private void expandDrawerGroups() {
        debug(TAG, "expandDrawerGroups()");
        if (currentItems == null) {
            return;
        }

        if (drawerAdapter.getGroupCount() == currentItems.size()) {
            for (int position = 0; position < drawerAdapter.getGroupCount(); position++) {
                NavigationItem item = currentItems.getNavigationItem(position);
                if (item != null) {
                    if (getInstance().isGroupExpanded(item.getString("id"))) {
                        drawerList.expandGroup(position);
                    }
                }
            }
        }
    }

    private void restoreListViewScrollPosition() {
        debug(TAG, "setListViewScrollPosition()");
        // pos holds the first visible position and its top offset, as saved by scrollListener when
        // scrolling went idle.
        int[] pos = getInstance().getNavDrawerLastKnownPosition();
        drawerList.setSelectionFromTop(pos[0], pos[1]);
    }

    /**
     * Switches the tab styling and header text to Explore, hides the edit button, then swaps
     * currentItems and redraws. The mode is stored first so a later load restores the same tab.
     */
    private void showExplore() {
        debug(TAG, "showExplore()");

        getInstance().setCurrentMode(NavDrawerMode.EXPLORE);

        ((TextView) findViewById(R.id.explore_txt)).setTextColor(getResources().getColor(R.color.drawer_tab_text_color_selected));
        findViewById(R.id.explore_indicator).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.explore_icon)).setImageResource(R.drawable.ic_glob_gray);

        ((TextView) findViewById(R.id.your_topics_txt)).setTextColor(getResources().getColor(R.color.drawer_tab_text_color_default));
        ((ImageView) findViewById(R.id.your_topics_icon)).setImageResource(R.drawable.ic_your_topics_blue);
        findViewById(R.id.your_topics_indicator).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.nav_drawer_header_two)).setText(getResources().getString(R.string.navdrawer_explore_header_txt));
        findViewById(R.id.nav_drawer_header_two).setContentDescription(getResources().getString(R.string.navdrawer_accessibility_more_topics_header));

        findViewById(R.id.your_topics_edit_button).setVisibility(View.GONE);

        currentItems = exploreItems;
        drawerAdapter.notifyDataSetChanged();
    }

    private void showYourTopics() {
        debug(TAG, "showYourTopics()");

        getInstance().setCurrentMode(NavDrawerMode.YOUR_TOPICS);

        ((TextView) findViewById(R.id.explore_txt)).setTextColor(getResources().getColor(R.color.drawer_tab_text_color_default));
        findViewById(R.id.explore_indicator).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.explore_icon)).setImageResource(R.drawable.ic_glob_blue);

        ((TextView) findViewById(R.id.your_topics_txt)).setTextColor(getResources().getColor(R.color.drawer_tab_text_color_selected));
        ((ImageView) findViewById(R.id.your_topics_icon)).setImageResource(R.drawable.ic_your_topics_gray);
        findViewById(R.id.your_topics_indicator).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.nav_drawer_header_two)).setText(getResources().getString(R.string.navdrawer_your_topics_header_txt));
        findViewById(R.id.nav_drawer_header_two).setContentDescription(getResources().getString(R.string.navdrawer_accessibility_your_topics_header));

        findViewById(R.id.your_topics_edit_button).setVisibility(View.VISIBLE);

        // yourTopicsItems is null until a load has succeeded; until then getGroupCount returns 0
        // and the list shows nothing.
        currentItems = yourTopicsItems;
        drawerAdapter.notifyDataSetChanged();
    }

    protected ActionBarDrawerToggle getActionBarDrawerToggle() {
        debug(TAG, "getActionBarDrawerToggle()");
        return drawerToggle;
    }

    /**
     * The static in-progress flag in AccountActivity keeps a second reauth screen from stacking
     * while one is open. onActivityResult clears it for every request code.
     */
    public void startReauth() {
        debug(TAG, "startReauth()");

        if (AccountActivity.isReauthInProgress()) {
            return;
        }
        AccountActivity.setReauthInProgress(true);

        Intent intent = new Intent(getActivity(), AccountActivity.class);
        intent.putExtra("extraScreen", NavScreen.SIGN_IN);
        intent.putExtra("extraReauth", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 2 sends the result to handleReauth in onActivityResult.
        startActivityForResult(intent, 2);
    }

    protected void restartDrawerLoader(boolean forceDownload) {
        debug(TAG, "restartDrawerLoader()");

        // Args stay null when the load is not forced, so onCreateLoader then relies on the
        // manager's reload flag alone.
        Bundle args = null;
        if (forceDownload) {
            args = new Bundle();
            args.putBoolean("argForceDownload", forceDownload);
        }
        // Uses the same id as onCreate, so onLoadFinished accepts the result.
        LoaderManager.getInstance(this).restartLoader(387466364, args, loaderCallbacks);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        debug(TAG, "onActivityResult()");

        AccountActivity.setReauthInProgress(false);
        switch (requestCode) {
            // reauth request started in startReauth()
            case 2:
                // Returns without calling super, so request code 2 is handled only here.
                handleReauth();
                return;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        debug(TAG, "onBackPressed()");
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        debug(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        debug(TAG, "onOptionsItemSelected()");

        // The toggle consumes the toolbar home tap to open or close the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        debug(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        debug(TAG, "onPostCreate()");

        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's restored open or closed state once the views are
        // in place.
        drawerToggle.syncState();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        debug(TAG, "onRestoreInstanceState()");
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        debug(TAG, "onResume()");

        super.onResume();
        // Each resume queues a feed config update that carries the app device id, under a fixed
        // job id.
        FeedUpdateService.enqueueWork(this, FeedUpdateService.class, 1233312224, new Intent(FeedUpdateService.UPDATE_FEED_CONFIG_ACTION)
                .putExtra(FeedUpdateService.EXTRA_UPDATE_FEED_DEVICE_ID, getApp().getAppDeviceId()));

        final TextView header = drawerLayout.findViewById(R.id.user_name_header);
        final View headerContainer = drawerLayout.findViewById(R.id.user_name_header_container);
        final View.OnClickListener onClick;
        final User user = UserManager.getInstance().getUser(this);
        // Signed in: the header shows the first and last name and opens Settings. Signed out: the
        // drawer is forced to Explore and the header opens the sign-in screen.
        if (user != null) {
            header.setText(user.getString("firstname") + " " + user.getString("lastname"));
            header.setContentDescription(user.getString("firstname") + " "+user.getString("lastname")+getResources().getString(R.string.nav_menu_settings_button_desc));
            header.setVisibility(View.VISIBLE);
            onClick = view -> {
                Bundle b = new Bundle();
                b.putBoolean("hamburger", true);
                closeGlobalNavDrawer();
                CustomBackStack.getInstance().startActivityWithParentStack(SettingsActivity.class, b, getActivity());
            };
        } else {
            getInstance().setCurrentMode(NavDrawerMode.EXPLORE);
            showExplore();
            header.setText(R.string.navdrawer_user_header_sign_in_txt);
            header.setVisibility(View.VISIBLE);
            onClick = view -> {
                new trackScreenLinks().execute("register_start>register>button>global_nav");

                Bundle args = new Bundle();
                args.putSerializable("extraScreen", NavScreen.SIGN_IN);
                closeGlobalNavDrawer();
                CustomBackStack.getInstance().startActivityWithParentStack(AccountActivity.class, args, getActivity());
                new trackLoginAttempt().execute();
            };
        }
        headerContainer.setOnClickListener(onClick);

        // Catches a reload flag set after onStart ran, such as by onLoadFinished; onCreateLoader
        // clears it.
        if (getInstance().shouldReload()) {
            restartDrawerLoader(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        debug(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        debug(TAG, "onStart()");

        super.onStart();
        // The flag is cleared before restarting, so the forced argument, not the flag, makes this
        // load download.
        if (getInstance().shouldReload()) {
            getInstance().setShouldReload(false);
            restartDrawerLoader(true);
        }
    }

    /**
     * Handles expansion by hand and records it by id, returning true for every group, category
     * headers included, so the list view's own expand and collapse never runs.
     */
    public class DrawerGroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View clickedView, int groupPosition, long id) {
            debug(TAG, "onGroupClick()");

            NavigationItem item = currentItems.getNavigationItem(groupPosition);

            if (!item.isCategory()) { // category headers not clickable
                // A topic with children toggles between expanded and collapsed. The caret image
                // and the accessibility announcement switch to match the new state, and
                // NavDrawerManager records the group id.
                if (item.getNavigationItemList().getList().size() > 0) {
                    // expand/collapse
                    ImageView caret = clickedView.findViewById(R.id.nav_item_expand_caret_img);
                    // group already expanded, so collapse
                    if (parent.isGroupExpanded(groupPosition)) {
                        new trackNavTrayUsageSection().execute(item.getString("name"));
                        caret.setImageResource(R.drawable.ic_expand_24dp);
                        parent.collapseGroup(groupPosition);
                        parent.announceForAccessibility(getResources().getString(R.string.nav_accessibility_expand_caret));
                        getInstance().collapseGroup(item.getString("id"));
                    } else {
                        new trackNavTrayUsageSection().execute(item.getString("name"));
                        new trackInternalLinkClick().execute(item.getString("name")+"- Expand");
                        caret.setImageResource(R.drawable.ic_collapse_24dp);
                        parent.expandGroup(groupPosition);
                        parent.announceForAccessibility(getResources().getString(R.string.nav_accessibility_collapse_caret));
                        getInstance().expandGroup(item.getString("id"));
                    }
                }
                // no children, so open the topic directly
                else {
                    openTopic(item);
                }
            }
            return true;
        }
    }

    /**
     * Reads currentItems directly on every call, so swapping that field and calling
     * notifyDataSetChanged is what changes the drawer's content. Group rows use two layouts chosen
     * by getGroupType, and child rows use the topic layout with an indent spacer.
     */
    public class NavDrawerAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;

        public NavDrawerAdapter(Activity activity) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            debug(TAG, "getChild()");
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            debug(TAG, "getChildId()");
            // Positions serve as ids for both children and groups.
            return childPosition;
        }

        @SuppressLint("NewApi")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            debug(TAG, "getChildView()");

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.nav_drawer_list_item, null);
            }
            final CheckedTextView textName = convertView.findViewById(R.id.nav_drawer_item_title);
            // The spacer is made visible on every bind because the same layout also serves topic
            // group rows.
            convertView.findViewById(R.id.nav_drawer_left_margin_spacer).setVisibility(View.VISIBLE);
            // Resolves the child through the group's own list, the same path childClickListener
            // uses on a tap.
            final NavigationItem item = currentItems.getNavigationItem(groupPosition).getNavigationItemList().getNavigationItem(childPosition);
            textName.setText(item.getString("name"));

            // set item checked
            if (isItemSelected(item)) {
                textName.setSelected(true);
            } else {
                textName.setSelected(false);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            debug(TAG, "getChildrenCount()");

            return currentItems.getNavigationItem(groupPosition).getNavigationItemList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            debug(TAG, "getGroup()");
            return null;
        }

        @Override
        public int getGroupCount() {
            if (currentItems != null) {
                return currentItems.size();
            }

            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Type 0 rows are category headers and use the category layout; type 1 rows are topics.
         * getGroupTypeCount returns 2, so a recycled view is handed back only to a row of the same
         * type.
         */
        @Override
        public int getGroupType(int groupPosition) {
            debug(TAG, "getGroupType()");

            final NavigationItem item = currentItems.getNavigationItem(groupPosition);
            if (item.isCategory()) {
                return 0;
            }
            else {
                return 1;
            }
        }

        @Override
        public int getGroupTypeCount() {
            return 2;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            debug(TAG, "getGroupView()");
            final NavigationItem item = currentItems.getNavigationItem(groupPosition);
            final String name = item.getString("name");
            debug(TAG, "GroupView Name - "+name);

            if (convertView == null) {
                convertView = (getGroupType(groupPosition) == 0) ? inflater.inflate(R.layout.nav_drawer_category_list_item, null) : inflater.inflate(R.layout.nav_drawer_list_item, null);
            }

            final CheckedTextView textName = convertView.findViewById(R.id.nav_drawer_item_title);
            // Headings get a description ending in "Heading". Selection applies only to topic rows
            // with no children, so a topic that has children is never shown as selected.
            if (getGroupType(groupPosition) == 0){
                textName.setContentDescription(name+" Heading");
            }
            if (!item.isCategory()) {
                if (item.getNavigationItemList().size() == 0 && isItemSelected(item)) {
                    textName.setSelected(true);
                } else {
                    textName.setSelected(false);
                }
            }
            textName.setText(name);

            // hide/set caret
            if (!item.isCategory()) {
                View caretView = convertView.findViewById(R.id.nav_item_expand_caret_container);
                // The caret follows the expansion recorded in NavDrawerManager rather than
                // isExpanded, which matches what DrawerGroupClickListener stores.
                if (item.getNavigationItemList().getList().size() > 0) {
                    caretView.setVisibility(View.VISIBLE);
                    ImageView caretImg = caretView.findViewById(R.id.nav_item_expand_caret_img);
                    // check if the group should be shown as expanded
                    if (getInstance().isGroupExpanded(item.getString("id"))) {
                        caretImg.setImageResource(R.drawable.ic_collapse_24dp);
                        convertView.setContentDescription(name+" "+getResources().getString(R.string.nav_accessibility_collapse_caret));

                    } else {
                        caretImg.setImageResource(R.drawable.ic_expand_24dp);
                        convertView.setContentDescription(name+ " "+getResources().getString(R.string.nav_accessibility_expand_caret));
                    }
                } else {
                    caretView.setVisibility(View.GONE);
                    convertView.setContentDescription(name);
                }
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            debug(TAG, "hasStableIds()");
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            debug(TAG, "isChildSelectable()");
            return true;
        }

        /**
         * A row counts as selected when its id equals the topic id last stored by openTopic.
         */
        private boolean isItemSelected(NavigationItem item) {
            debug(TAG, "isItemSelected()");
            return item.getString("id").equals(getInstance().getCurrentTopicId());
        }
    }
}
