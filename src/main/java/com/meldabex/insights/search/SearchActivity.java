/*
 * Runs an article search screen that loads results page by page through one loader under a fixed
 * id and shows them in a list with a result count, a load-more footer and a no-results view.
 * Search terms live in the shared CustomBackStack singleton: the query holds the text as it is
 * typed, and the filter holds the term that was last loaded or saved. onStart reloads the stored
 * filter with initLoader, and onNewIntent restarts the loader with the current query. When the
 * bottom-navigation toggle is on, an inline EditText toolbar driven by SearchPresenter is used,
 * with this activity as its view through the MckSearchView methods. A failed load sends the user
 * to sign-in on an auth failure, or shows an error dialog through the handler when the device is
 * offline.
 */
package com.meldabex.insights.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.SearchLoader;
import com.meldabex.insights.data.SearchResultList;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;
import com.meldabex.insights.loaderfw.McKPaginatedBaseLoader;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;
import com.meldabex.insights.util.Log;
import com.meldabex.insights.util.NetworkUtils;

/**
 * Implements Handler.Callback so the handler created in onCreate sends message 1 to handleMessage,
 * which shows the no-internet dialog.
 */
public class SearchActivity extends BaseActivity implements Handler.Callback, MckSearchView {

    protected static final String TAG = SearchActivity.class.getSimpleName();

    private TextView articleCountView;
    private ListView listView;
    private SearchAdapter adapter;
    /**
     * Total number of hits reported by the last completed load, not the number loaded so far.
     * onReachedEnd compares it with the adapter count; it stays 0 until the first successful load.
     */
    private int resultCount;
    private View noResultsView;
    private View footerView;
    /**
     * True when the activity is rebuilt from saved state. onCreateOptionsMenu uses it as the
     * SearchView's first iconified state: a fresh launch starts expanded and a restored one starts
     * collapsed.
     */
    private boolean wasRestored;
    private SearchView searchView;
    private ProgressBar progressBar;
    private Handler handler;

    private EditText searchEditText;
    private ImageView cancelSearchIcon;
    private Button cancelSearchButton;

    private View searchToolbarLayout;

    private View toolbar;

    SearchPresenter presenter;

    /**
     * Ensures the search tracking event is sent once per term. onCreateLoader resets it when the
     * new term differs from the stored filter, and onLoadFinished sets it after tracking.
     */
    private boolean hasTrackedSearch = false;

    private LoaderManager.LoaderCallbacks<SearchResultList> loaderCallbacks = new LoaderManager.LoaderCallbacks<SearchResultList>() {
        // Term this loader was created with, kept for the log line and for the tracking call once
        // results arrive.
        private String searchTerm;

        private boolean hasArticles(SearchResultList searchResult) {
            // True only for a non-null result whose stub list is non-null and holds at least one
            // article.
            return searchResult != null && searchResult.getArticleStubList() != null && searchResult.getArticleStubList().size() > 0;
        }

        @Override
        public Loader<SearchResultList> onCreateLoader(int id, Bundle args) {
            // The args flag selects the term's source. onStart passes true, so the last filter is
            // reloaded. onNewIntent passes null args, so the current query is used.
            boolean useLastSearchTerm = args != null && args.getBoolean("ARGS_LOADER_USE_LAST_SEARCH_TERM", false);
            searchTerm = useLastSearchTerm ? CustomBackStack.getInstance().getSearchFilter() : CustomBackStack.getInstance().getSearchQuery();
            Log.info(TAG, "init loader with " + searchTerm);
            // Must compare before the filter is overwritten below. For example, with the filter
            // "tax" and a new term "trade", tracking is reset so "trade" is tracked once. A null
            // stored filter leaves the flag unchanged.
            if (CustomBackStack.getInstance().getSearchFilter() != null && !CustomBackStack.getInstance().getSearchFilter().equals(searchTerm)) {
                hasTrackedSearch = false;
            }
            // Stores the term as the filter so that onStart reloads this same term after the
            // activity is recreated.
            CustomBackStack.getInstance().setSearchFilter(searchTerm);
            return new SearchLoader(getApplicationContext(), searchTerm, (MeldaBexApp) getApplication());
        }

        @Override
        public void onLoadFinished(Loader<SearchResultList> loader, SearchResultList data) {

            // only handle events for this loader
            if (loader.getId() != 406509571) return;

            // The cast is valid because onCreateLoader only ever returns a SearchLoader.
            // Deliveries made before the loader reports completion are ignored.
            McKPaginatedBaseLoader searchLoader = (SearchLoader)loader;

            if(searchLoader.isComplete()) {
                // Re-enables search-start tracking, which onQueryTextChange turns off at the first
                // typed character, so the next search's first keystroke is counted again.
                SearchTrackingHolder.getInstance().setTrackingEnabled(true);
                progressBar.setVisibility(View.GONE);
                // A failed load or an empty result goes one of two ways. An auth failure goes to
                // sign-in and skips the no-results view. Otherwise the no-results view is shown,
                // and when offline, message 1 makes handleMessage show the no-internet dialog.
                if (!searchLoader.isSuccess() || !hasArticles(data)) {
                    if (searchLoader.wasAuthFailure()) {
                        startSignIn();
                        return;
                    }

                    Log.warn(TAG, "Coudn't load articles for this search term.");
                    noResultsView.setVisibility(View.VISIBLE);
                    if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        handler.sendEmptyMessage(1);
                    }
                } else if (hasArticles(data)) {

                    if (searchTerm != null && !hasTrackedSearch) {
                        new TrackingHelper.trackSearch().execute(searchTerm);
                        hasTrackedSearch = true;
                    }

                    // The total comes from the response, not from the list size. For example, with
                    // 20 stubs loaded out of 57, the count text says 57 and onReachedEnd still
                    // asks for more because 20 < 57.
                    int total = data.getInt("totalResults");

                    Log.debug(TAG, "size of results is:  " + data.getArticleStubList().size() + " of " + total + " articles for '" + searchTerm + "'");

                    resultCount = total;
                    if (total > 0) {
                        // getQuantityString chooses the plural form by total and also passes total
                        // as the format argument.
                        String articlesCountTextMessage = getResources().getQuantityString(R.plurals.result_count, total, total);
                        articleCountView.setVisibility(View.VISIBLE);
                        articleCountView.setText(articlesCountTextMessage);
                    } else {
                        articleCountView.setVisibility(View.GONE);
                    }
                    // The first completed delivery builds the adapter from the loaded list. Later
                    // pages only notify the existing adapter instead of replacing its list.
                    if (adapter == null) {
                        adapter = new SearchAdapter(getApplicationContext(), data.getArticleStubList(), scrollListener);
                        listView.setAdapter(adapter);
                        // Restores the scroll state saved in onSaveInstanceState: the index is the
                        // first visible row and the position is its pixel offset from the top. The
                        // value -1, set in onNewIntent, means there is nothing to restore.
                        if (CustomBackStack.getInstance().getSearchPosition() != -1 && CustomBackStack.getInstance().getSearchIndex() != -1) {
                            listView.setSelectionFromTop(CustomBackStack.getInstance().getSearchIndex(), CustomBackStack
                                    .getInstance().getSearchPosition());
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // The footer is shown after each successful load. onReachedEnd hides it once
                    // the adapter holds all resultCount items.
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<SearchResultList> loader) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate for it to apply to the inflated views.
        if(ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
            setTheme(R.style.Theme_App_White);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // super.toolbar is the base class's field. The toolbar field declared here is a separate
        // view, looked up further down.
        setSupportActionBar(super.toolbar);
        setTitle("");

        // show back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        articleCountView = (TextView) findViewById(R.id.article_count);

        cancelSearchIcon = (ImageView) findViewById(R.id.cancel_search_icon);
        cancelSearchButton = (Button)findViewById(R.id.cancel_search_button);

        listView = (ListView) findViewById(R.id.listview);
        noResultsView = findViewById(R.id.no_results);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        this.searchToolbarLayout = findViewById(R.id.layout_include_new_serach_toolbar);
        this.toolbar = findViewById(R.id.toolbar);

        this.searchEditText = (EditText) findViewById(R.id.new_search_edit_text);

        // Runs before the presenter exists and touches only the EditText. The focus request itself
        // is delayed by 200 ms.
        focusSearchField();

        AnalyticsTracker tracker = new AnalyticsTracker();
        // Built after every view has been looked up, because the view methods the presenter may
        // call dereference those fields.
        presenter = new SearchPresenter(this, tracker, CustomBackStack.getInstance(), ToggleManager.getInstance());
        presenter.updateSearchLayout();
        presenter.updateSearchQuery();

        if(ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
            // Every key action (down and up) goes to the presenter with the current text.
            // Returning true for Enter and Back consumes them, so the EditText does no default
            // handling for those keys.
            searchEditText.setOnKeyListener((view, keyCode, event) -> {
                presenter.handleKeyEvent(event.getAction(), keyCode, searchEditText.getText().toString());
                return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK;
            });

            // All three callbacks refresh the clear icon, but only onTextChanged forwards the
            // query, so each edit reaches onQueryChanged once.
            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    presenter.updateClearVisibility(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    presenter.updateClearVisibility(s);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    presenter.updateClearVisibility(s);
                    presenter.onQueryChanged(s);
                }
            });

            // Clears the text and the stored filter before finishing, so a later onStart finds an
            // empty filter and starts no reload.
            cancelSearchButton.setOnClickListener(view -> {
                searchEditText.setText("");
                CustomBackStack.getInstance().setSearchFilter("");
                finish();
            });

            cancelSearchIcon.setOnClickListener(view -> {
                presenter.clearSearch();
            });
        }

        // Inflated without a parent and added as a footer before any adapter is set. Older
        // platforms require footers to be added before setAdapter.
        this.footerView = LayoutInflater.from(this).inflate(R.layout.item_footer_load_more, null, false);
        listView.addFooterView(this.footerView);

        handler = new Handler(this);
        listView.setOnItemClickListener(itemClickListener);

        // A fresh creation only logs here and starts no load. Loading begins in onStart when a
        // filter is stored, or in onNewIntent.
        if (savedInstanceState == null) {
            if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
                Log.info(TAG, "search has been initiated");
            }
        } else {
            wasRestored = true;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Log.info(TAG, "search has been initiated");
        }
        // An empty query leaves the screen as it is. Otherwise the views are reset and the adapter
        // is dropped so onLoadFinished builds a new one. The saved scroll is cleared to -1 so new
        // results open at the top. restartLoader discards the old results and loads the query,
        // since args are null.
        if (!TextUtils.isEmpty(CustomBackStack.getInstance().getSearchQuery())) {
            if (this.searchView != null) {
                searchView.clearFocus();
            }
            cancelSearchIcon.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            listView.setAdapter(null);
            adapter = null;
            articleCountView.setVisibility(View.GONE);
            noResultsView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            CustomBackStack.getInstance().setSearchIndex(-1);
            CustomBackStack.getInstance().setSearchPosition(-1);
            Log.verbose(TAG, "mSearchTerm: " + CustomBackStack.getInstance().getSearchQuery() + " mLastSubmittedSearchTerm: " + CustomBackStack.getInstance().getSearchFilter());
            LoaderManager.getInstance(this).restartLoader(406509571, null, loaderCallbacks);
        }
    }

    /**
     * The local searchView shadows the field. The query is preferred over the filter. The view
     * expands when either is non-empty or a search was marked active, and keeps focus only if
     * searchRefined was saved. Clearing the active flag afterwards means that flag takes effect
     * only once.
     */
    private void updateSearchMenu(Menu menu) {
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        if (!TextUtils.isEmpty(CustomBackStack.getInstance().getSearchQuery()) || !TextUtils.isEmpty(CustomBackStack.getInstance()
                .getSearchFilter()) || CustomBackStack.getInstance().isSearchActive()) {
            CharSequence searchQuery = null;
            if (!TextUtils.isEmpty(CustomBackStack.getInstance().getSearchQuery())) {
                searchQuery = CustomBackStack.getInstance().getSearchQuery();
            } else if (!TextUtils.isEmpty(CustomBackStack.getInstance().getSearchFilter())) {
                searchQuery = CustomBackStack.getInstance().getSearchFilter();
            }
            searchView.setQuery(searchQuery, false);
            searchView.setIconified(false);
            if (!CustomBackStack.getInstance().isSearchRefined()) {
                searchView.clearFocus();
            }
            CustomBackStack.getInstance().setSearchActive(false);
        }
    }

    public void openHome() {
        // Chooses the home screen with the same toggle that selects the inline search toolbar.
        Class target;
        if(ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
            target = HomeContainerActivity.class;
        } else {
            target = HomeActivity.class;
        }
        CustomBackStack.getInstance().startActivityCustom(target, null, this);
    }

    protected void loadNextPage() {
        // Reached only from onReachedEnd, which needs an adapter. An adapter exists only after a
        // completed load, so the loader under this id has already been created.
        SearchLoader loader = (SearchLoader) LoaderManager.getInstance(this).<SearchResultList>getLoader(406509571);
        loader.loadNextPage();
    }

    public void startSignIn() {
        // The static reauth flag prevents a second sign-in screen from stacking. onActivityResult
        // clears it, and request code 1 routes the result to openHome.
        if (!AccountActivity.isReauthInProgress()) {
            AccountActivity.setReauthInProgress(true);
            Intent intent = new Intent(this, AccountActivity.class);
            intent.putExtra("extraScreen", NavScreen.SIGN_IN);
            intent.putExtra("extraReauth", true);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void hideKeyboard() {
        if(searchEditText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void closeSearch() {
        finish();
    }

    @Override
    public void showKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Handler handler = new Handler();
        // The toggle is delayed by 300 ms and runs on a handler bound to the main looper.
        handler.postDelayed(() -> imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0), 300);
    }

    @Override
    public void showSearchToolbar() {
        searchToolbarLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void openInBrowser(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        CustomBackStack.getInstance().startActivityCustom(WebBrowser.class, bundle, this);
    }

    /**
     * INVISIBLE keeps the icon's layout space, unlike GONE, so the text field does not shift when
     * the icon appears.
     */
    @Override
    public void setClearVisible(boolean visible) {
        if(visible) {
            cancelSearchIcon.setVisibility(View.VISIBLE);
        } else {
            cancelSearchIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showDefaultToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        // invalidateOptionsMenu leads to onPrepareOptionsMenu, which refills the menu SearchView
        // through updateSearchMenu.
        invalidateOptionsMenu();
        searchToolbarLayout.setVisibility(View.GONE);
    }

    @Override
    public void navigateBack() {
        searchEditText.clearFocus();
        onBackPressed();

    }

    @Override
    public void focusSearchField() {
        // Does nothing unless the toggle is on. The 200 ms delay defers requestFocus until after
        // the current main-thread work has run.
        if(ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.setSelection(0);
            Handler handler = new Handler();
            handler.postDelayed(() -> searchEditText.requestFocus(), 200);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 1, sent from onLoadFinished when offline, is handled. Returning false reports
        // the message as not consumed.
        if (msg.what == 1) {
            MckDialog.createWithResId(MckDialogType.ERROR, R.string.dialog_no_internet, true, false).show
                    (getSupportFragmentManager(), "fragMckDialog");
        }
        return false;
    }

    @Override
    public void setSearchText(String text) {
        this.searchEditText.setText(text);
        // Puts the cursor after the text, so text must not be null. Focus is dropped 200 ms later.
        this.searchEditText.setSelection(text.length());
        Handler handler = new Handler();
        handler.postDelayed(() -> searchEditText.clearFocus(), 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // The reauth flag is cleared for any result. Request code 1 always goes home, whatever
        // resultCode is.
        AccountActivity.setReauthInProgress(false);
        if (requestCode == 1) {
            openHome();
        }

        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    public void onBackPressed() {
        // Clearing the active flag stops updateSearchMenu from expanding the SearchView again
        // before the screen closes.
        CustomBackStack.getInstance().setSearchActive(false);
        searchView.setIconified(true);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Get the SearchView and set the searchable configuration
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Binds the SearchView to this activity's searchable configuration from SearchManager.
        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setIconified(wasRestored);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stores the submitted term as the filter and finishes. Returning false lets the
                // SearchView carry out its default submit action.
                CustomBackStack.getInstance().setSearchFilter(query);
                finish();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // For example, typing "t" while tracking is enabled sends one search-start event
                // and disables tracking. "ta" does not send one, and neither does a later "t"
                // until a completed load re-enables tracking.
                if (newText.length() == 1 && SearchTrackingHolder.getInstance().getTrackingEnabled()) {
                    SearchTrackingHolder.getInstance().setTrackingEnabled(false);
                    new TrackingHelper.trackSearchStart().execute();
                }
                // Every change, including an empty string, becomes the stored query that
                // onNewIntent and onSaveInstanceState read.
                CustomBackStack.getInstance().setSearchQuery(newText);
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.search), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search item closes the screen, and returning true allows the
                // collapse.
                finish();
                return true;
            }
        });
        updateSearchMenu(menu);
        return true;

    }

    /**
     * Invoked when a result list item is tapped by user.
     */
    private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is passed straight to the adapter to pick the tapped stub, which
            // the presenter then opens.
            ArticleStub articleStub = adapter.getItem(position);
            presenter.openArticle(articleStub);
        }

    };

    /**
     * Event listener for end of list (= trigger of fresh data query).
     */
    private SearchAdapter.ScrollListener scrollListener = new SearchAdapter.ScrollListener() {
        @Override
        public void onReachedEnd() {
            // For example, with 40 of 57 loaded the next page is requested. With 57 of 57 the
            // footer is hidden instead.
            if (adapter.getCount() < resultCount) {
                loadNextPage();
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    };

    // action bar item clicks are handled here ->
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            new TrackingHelper.trackBackButtonClicks().execute();
            // The tap is tracked first, then the back stack handles up navigation before this
            // activity finishes.
            CustomBackStack.getInstance().handleUp(this);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs every time the menu is prepared, so the SearchView is refilled from the back-stack
        // state each time.
        updateSearchMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int i = this.listView.getFirstVisiblePosition();
        View v = this.listView.getChildAt(0);
        // Saves the first visible row and its pixel top, using 0 when no row is laid out, for
        // onLoadFinished to restore.
        int top = (v == null) ? 0 : v.getTop();
        CustomBackStack.getInstance().setSearchPosition(top);
        CustomBackStack.getInstance().setSearchIndex(i);
        CustomBackStack.getInstance().setSearchRefined(false);
        // Refined means the SearchView held focus, which updateSearchMenu later uses to keep focus
        // on it.
        if (this.searchView != null && this.searchView.findFocus() != null) {
            CustomBackStack.getInstance().setSearchRefined(true);
        }

        CustomBackStack.getInstance().setSearchActive(false);
        // Active means the SearchView was expanded, which makes updateSearchMenu expand it again.
        if (this.searchView != null && !this.searchView.isIconified()) {
            CustomBackStack.getInstance().setSearchActive(true);
        }
        // Copies the query into the filter so that onStart reloads the term that was last typed.
        CustomBackStack.getInstance().setSearchFilter(CustomBackStack.getInstance().getSearchQuery());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only when a filter is stored. initLoader reuses an existing loader with this id
        // and its last data, or creates one that uses the filter because of the args flag.
        if (!TextUtils.isEmpty(CustomBackStack.getInstance().getSearchFilter())) {
            articleCountView.setVisibility(View.GONE);
            noResultsView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            Bundle args = new Bundle();
            args.putBoolean("ARGS_LOADER_USE_LAST_SEARCH_TERM", true);
            LoaderManager.getInstance(this).initLoader(406509571, args, loaderCallbacks);
        }
    }

    @Override
    public void restartSearch() {
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance. Depending on
        // the launch mode, that instance is either recreated or receives onNewIntent.
        Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
