/*
 * Lists the article cards of one topic or collection and pages in further results as the user
 * scrolls. A LoaderManager loader created with the fragment's arguments fetches a Category, and
 * its callback copies the articles into the list the adapter was built on and records the server's
 * total. While the loading flag is clear and fewer articles are shown than that total, the scroll
 * listener asks the same loader for the next page. A tap opens a collection in another browse
 * screen and any other article in WebBrowser. An auth failure goes to handleLoaderError, and other
 * failures reach a no-internet dialog through the Handler.
 */
package com.meldabex.insights.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseFragment;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.BrowseByNavigationItemLoader;
import com.meldabex.insights.data.Category;
import com.meldabex.insights.data.ItemType;
import com.meldabex.insights.home.adapter.ArticleSelectedListener;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;
import com.meldabex.insights.util.Log;

import java.util.ArrayList;

/**
 * The articles of one navigation item (a topic or a collection), loaded page by page as the list is scrolled.
 */
public class BrowseFragment extends BaseFragment implements Handler.Callback {

    protected static final String TAG = BrowseFragment.class.getCanonicalName();
    /**
     * Identifies the loader within this fragment's LoaderManager; initLoader reconnects to an
     * existing loader with this id instead of starting a new fetch.
     */
    private static final int LOADER_ID = 87;

    private ListView listView;
    private LinearLayout shimmerLayout;
    private BaseCardAdapter adapter;
    private ArrayList<ArticleStub> articles;
    private Handler handler;
    private BrowseByNavigationItemLoader browseLoader;
    /**
     * Starts true so the scroll listener cannot request a page before the first load has finished.
     */
    private boolean loading = true;
    /**
     * Stays 0 until the first load, which keeps the paging check in onScroll false.
     */
    private int totalResults;

    /**
     * All arguments go into one bundle, which also becomes the loader's args: the loader reads
     * argNavItemId and argFeedKey, and onCreateView reads argNavItemName.
     */
    public static BrowseFragment newInstance(String navigationItemId, String navigationItemName, boolean isSubscribed,
                                             boolean allowSubscription, boolean isFromCollection, int topicsCount,
                                             boolean isSpecialCollection, String feedKey) {
        Bundle args = new Bundle();
        args.putString("argNavItemId", navigationItemId);
        args.putString("argNavItemName", navigationItemName);
        args.putBoolean("argIsSubscribed", isSubscribed);
        args.putBoolean("argAllowSubscription", allowSubscription);
        args.putBoolean("argIsFromCollection", isFromCollection);
        args.putInt("argTopicsCount", topicsCount);
        args.putBoolean("argIsSpecialCollection", isSpecialCollection);
        args.putString("argFeedKey", feedKey);
        BrowseFragment fragment = new BrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the shimmer placeholder as soon as any card image loads or fails; returning false
     * leaves Glide's normal handling of the result in place.
     */
    private RequestListener imageListener = new RequestListener() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            shimmerLayout.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            shimmerLayout.setVisibility(View.GONE);
            return false;
        }
    };

    private ArticleSelectedListener articleSelectedListener = stub -> {
        if (stub.getType() == ItemType.COLLECTION) {
            Bundle args = new Bundle();
            args.putString("navigation_item_id", stub.getId());
            args.putString("extraFeedKey", stub.getString("urlKey"));
            args.putString("navigation_item_name", stub.getString("title"));
            args.putBoolean("isFromCollection", true);
            // The bottom-navigation toggle picks between the homenew BrowseNavItemActivity and the
            // one in this package; both get the same extras.
            if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
                CustomBackStack.getInstance().startActivityWithParentStack(com.meldabex.insights.homenew.sectionfeed.BrowseNavItemActivity.class, args, getActivity());
            } else {
                CustomBackStack.getInstance().startActivityWithParentStack(BrowseNavItemActivity.class, args, getActivity());
            }
        } else {
            Bundle args = new Bundle();
            // Every item that is not a collection is opened as a URL in the in-app browser.
            args.putString("url", stub.getUrl(false));
            CustomBackStack.getInstance().startActivityWithParentStack(WebBrowser.class, args, getActivity());
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        // The list position maps straight to the adapter's article; the click is tracked by title
        // and then handed to the same listener the cards use.
        ArticleStub article = adapter.getArticle(position);
        String title = article.getString("title");
        Log.debug(TAG, "Clicked Articles - " + title);
        new TrackingHelper.trackArticleLinkClick().execute(title);
        articleSelectedListener.onArticleSelected(article);
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // load the next page when the end of the list comes into view
            if (!loading && browseLoader != null && totalItemCount > 0
                    && firstVisibleItem + visibleItemCount >= totalItemCount && articles.size() < totalResults) {
                // Example: with 15 as the first visible row, 5 rows visible, 20 rows in total and
                // a server total of 45, the test passes. Setting loading first stops further
                // scroll events from requesting the same page again.
                loading = true;
                browseLoader.loadNextPage();
            }
        }
    };

    private LoaderManager.LoaderCallbacks<Category> loaderCallbacks = new LoaderManager.LoaderCallbacks<Category>() {
        @Override
        public Loader<Category> onCreateLoader(int id, Bundle args) {
            // args is the bundle given to initLoader, that is, the fragment's own arguments.
            return new BrowseByNavigationItemLoader(getActivity(), args.getString("argNavItemId"), args.getString("argFeedKey"),
                    false, (MeldaBexApp) getActivity().getApplication());
        }

        @Override
        public void onLoadFinished(Loader<Category> loader, Category data) {
            // Keeping the loader lets onScroll call loadNextPage on it later.
            browseLoader = (BrowseByNavigationItemLoader) loader;
            if (!browseLoader.isComplete()) {
                // An incomplete result leaves loading set, so paging stays blocked until a
                // complete one arrives.
                return;
            }
            if (browseLoader.isSuccess() && data != null && data.getArticles() != null) {
                // The list is refilled in place because the adapter holds this same ArrayList
                // instance.
                articles.clear();
                articles.addAll(data.getArticles());
                Integer total = data.getInteger("totalResults");
                // Without totalResults, the number of received articles is used: 20 articles give
                // 20, so no further page is requested.
                totalResults = total != null ? total : articles.size();
                adapter.notifyDataSetChanged();
                shimmerLayout.setVisibility(View.GONE);
            } else if (browseLoader.wasAuthFailure()) {
                handleLoaderError();
            } else {
                // Message 1 is handled in handleMessage, which shows the no-internet dialog.
                handler.sendEmptyMessage(1);
            }
            // Cleared after a success and after both failure branches, so scrolling can trigger
            // another load after an error.
            loading = false;
        }

        @Override
        public void onLoaderReset(Loader<Category> loader) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so its messages are handled there.
        handler = new Handler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_browse_new, container, false);
        shimmerLayout = rootView.findViewById(R.id.shimmer_layout);
        listView = rootView.findViewById(R.id.browse_grid);
        // A fresh list and adapter are made each time the view is created; the loader callback
        // fills this list later.
        articles = new ArrayList<>();
        adapter = new BaseCardAdapter(getActivity(), articleSelectedListener, articles, imageListener, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        new TrackingHelper.trackCategoryScreen().execute(getArguments().getString("argNavItemName"));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView, because the callbacks touch the adapter and the
        // shimmer view.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, getArguments(), loaderCallbacks);
    }

    @Override
    public boolean handleMessage(Message message) {
        // The dialog needs the activity's fragment manager, so the message is dropped once the
        // fragment is no longer attached.
        if (message.what == 1 && getActivity() != null) {
            MckDialog.createWithResId(MckDialogType.ERROR, R.string.dialog_no_internet, true, false)
                    .show(getActivity().getSupportFragmentManager(), "fragMckDialog");
            return true;
        }
        return false;
    }

    @Override
    protected void releaseViews() {
    }
}
