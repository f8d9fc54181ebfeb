/*
 * Shows a BrowseFragment for one navigation item inside the drawer-based activity. onCreate
 * inflates the layout and reads the item's id, name, subscription flags, collection flags and feed
 * key. On a normal start it adds the fragment right away. When opened from a deep link it instead
 * asks the presenter to resolve the section id and waits for a NavigationItemEvent, which leads to
 * showNavigationItem or showEmptyState. Event bus registration is tied to onStart and onStop, so
 * events are only received while the activity is started.
 */
package com.meldabex.insights.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.meldabex.insights.NavDrawerActivity;
import com.meldabex.insights.NavDrawerManager;
import com.meldabex.insights.R;
import com.meldabex.insights.account.event.AgentResponseEvent;
import com.meldabex.insights.article.ArticleService;
import com.meldabex.insights.data.NavigationItem;
import com.meldabex.insights.event.NavigationItemEvent;
import com.meldabex.insights.home.presenter.BrowseNavItemPresenter;
import com.meldabex.insights.home.view.BrowseNavItemView;
import com.meldabex.insights.ui.McKToolbar;
import com.meldabex.insights.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseNavItemActivity extends NavDrawerActivity implements BrowseNavItemView {

    private static final String TAG = BrowseNavItemActivity.class.getSimpleName();

    /**
     * When true, onCreate adds no fragment, and the content stays empty until a
     * NavigationItemEvent arrives.
     */
    private boolean fromDeepLink;

    private String sectionId;

    private String navigationItemId;
    private String navigationItemName;
    private boolean isSubscribed;
    private boolean allowSubscription;
    private boolean isFromCollection;
    private boolean isSpecialCollection;
    private String feedKey;
    /**
     * Read from the extras and only passed through to BrowseFragment.newInstance.
     */
    private int topicsCount;

    private BrowseNavItemPresenter presenter;


    /**
     * Swaps the drawer toggle for a back arrow that calls onBackPressed. The drawer indicator is
     * switched off so the custom navigation icon is shown. Nothing happens if the layout has no
     * toolbar.
     */
    private void setUpBackNavigation() {
        Toolbar toolbar = (McKToolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationContentDescription(R.string.back_button_desc);
            toolbar.setNavigationOnClickListener(backClickListener);
        }
    }

    /**
     * Field initialisers run at construction, so this listener is already set whenever
     * setUpBackNavigation runs, even though it is declared below that method.
     */
    private View.OnClickListener backClickListener = v -> onBackPressed();

    /**
     * Each value is read through the base class helpers with savedInstanceState and a default of
     * empty string, false or 0. This fills the fields that every BrowseFragment.newInstance call
     * in this class uses.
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

        // For a deep link this title may be empty until showNavigationItem sets it again from the
        // resolved item.
        setTitle(navigationItemName);

        readStringExtra("extraDrawerHighlight", savedInstanceState, "");
        feedKey = readStringExtra("extraFeedKey", savedInstanceState, "");

        // This runs last, after sectionId is set. It needs the presenter, which onCreate therefore
        // creates before calling readArguments.
        if (fromDeepLink) {
            presenter.openNavItem(sectionId, NavDrawerManager.getInstance());
        }
    }

    /**
     * Builds a placeholder item that carries the section id, an empty name and subscription
     * switched off. It also forces both collection flags and a fixed feed key, so the fragment is
     * set up as a special collection. A JSONException is only logged, and the content then stays
     * empty.
     */
    @Override
    public void showEmptyState() {
        try {
            setUpBackNavigation();
            feedKey = "collectionURL";
            isFromCollection = true;
            isSpecialCollection = true;

            JSONObject itemJson = new JSONObject();
            itemJson.put("id", sectionId);
            itemJson.put("name", "");
            itemJson.put("subscribed", false);
            itemJson.put("allowSubscription", false);

            NavigationItem emptyState = NavigationItem.fromDocument(itemJson);
            showNavigationItem(emptyState);
        }catch (JSONException e){
            Log.error(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Copies id, name and subscription flags from the item into the fields. The remaining fragment
     * arguments keep the values read by readArguments or set by showEmptyState. It adds rather
     * than replaces, so it expects fragment_content to be empty, as it is on the deep-link path.
     */
    @Override
    public void showNavigationItem(NavigationItem navigationItem) {
        navigationItemId = navigationItem.getString("id");
        navigationItemName = navigationItem.getString("name");
        isSubscribed = navigationItem.getBoolean("subscribed");
        allowSubscription = navigationItem.getBoolean("allowSubscription");

        setTitle(navigationItemName);
        BrowseFragment fragment = BrowseFragment.newInstance(navigationItemId, navigationItemName, isSubscribed, allowSubscription, isFromCollection, topicsCount, isSpecialCollection, feedKey);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_content, fragment, "FRAG_BROWSE")
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before readArguments, which calls presenter.openNavItem for deep links.
        presenter = new BrowseNavItemPresenter(this);


        ViewGroup root = findViewById(R.id.content_frame);
        // The browse layout goes into the base activity's content_frame and must supply the
        // fragment_content container used below.
        LayoutInflater.from(this).inflate(R.layout.activity_browse, root);

        readArguments(savedInstanceState);

        // Only items opened from a collection get the back arrow; all others keep the drawer
        // toggle.
        if(isFromCollection) setUpBackNavigation();

        // On recreation the fragment manager restores the existing fragment, so one is added only
        // on a fresh start. Deep links wait for the presenter and the event instead.
        if (savedInstanceState == null && !fromDeepLink) {

            // When the intent has no id, the default "" has length 0, so the drawer's current
            // topic id is used instead.
            if(navigationItemId == null || navigationItemId.length() < 1){
                navigationItemId = NavDrawerManager.getInstance().getCurrentTopicId();
            }

            BrowseFragment fragment = BrowseFragment.newInstance(navigationItemId, navigationItemName, isSubscribed, allowSubscription, isFromCollection, topicsCount, isSpecialCollection, feedKey);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, fragment, "FRAG_BROWSE")
                    .commit();
        }

        // Runs on every creation, including recreation after a configuration change.
        ArticleService.vacuumCache(BrowseNavItemActivity.this);
    }

    /**
     * Reacts to only one response code. It marks the drawer list for reload and restarts its
     * loader. Any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgentResponse(AgentResponseEvent agentResponseEvent) {
        if (agentResponseEvent.getCode() != 1420862478) {
            return;
        }
        NavDrawerManager.getInstance().setShouldReload(true);
        restartDrawerLoader(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavigationItemEvent navigationItemEvent) {
        // The drawer's navigation loader is destroyed before the item is shown. A null item leads
        // to the placeholder built by showEmptyState.
        NavDrawerManager.getInstance().destroyNavigationLoader(BrowseNavItemActivity.this);

        NavigationItem item = navigationItemEvent.getNavigationItem();
        if (item == null) {
            showEmptyState();
        } else {
            showNavigationItem(item);
        }
    }

    /**
     * Intents flagged isFromUp are ignored, so navigating up keeps the current item. Otherwise
     * setIntent runs before readArguments(null), so the arguments are read with the new intent in
     * place. The fragment is replaced rather than added, because one is already showing.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (!readBooleanExtra("isFromUp", intent.getExtras(), false)) {
            setIntent(intent);
            readArguments(null);
            restartDrawerLoader(true);

            BrowseFragment fragment = BrowseFragment.newInstance(navigationItemId, navigationItemName, isSubscribed, allowSubscription, isFromCollection, topicsCount, isSpecialCollection, feedKey);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment, "FRAG_BROWSE").commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so registration happens once per start.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadNavigationList(String sectionId) {
        NavDrawerManager.getInstance().initNavigationItemList(getApp(), getActivity(), sectionId);
    }
}
