/*
 * Lists the article stubs of one collection feed as cards in a ListView. onActivityCreated starts
 * a CollectionsLoader for the feed key in the arguments. A successful load refills the articles
 * list shared with the adapter and hides the shimmer placeholder. Failures go either to the base
 * class error handling or to a no-internet dialog posted through a Handler. Taps are tracked and
 * passed to articleSelectedListener, which either hands editors' choice stubs to the presenter or
 * opens BrowseNavItemActivity, with one-second debouncing. showArticle and openUrl are the
 * CollectionView methods that open an item or a web page.
 */
package com.meldabex.insights.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import com.meldabex.insights.data.Collections;
import com.meldabex.insights.data.CollectionsLoader;
import com.meldabex.insights.home.adapter.ArticleSelectedListener;
import com.meldabex.insights.home.presenter.CollectionPresenter;
import com.meldabex.insights.home.view.CollectionView;
import com.meldabex.insights.loaderfw.McKBaseLoader;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;
import com.meldabex.insights.util.Log;

import java.util.ArrayList;

public class CollectionsFragment extends BaseFragment implements Handler.Callback, CollectionView {

    protected static final String TAG = CollectionsFragment.class.getCanonicalName();
    private BaseCardAdapter adapter;
    /**
     * The same list instance is given to the adapter. It is only changed in place with clear and
     * addAll, so the adapter keeps seeing current data.
     */
    private ArrayList<ArticleStub> articles;
    private Handler handler;
    private String titleKey;
    /**
     * True for one second after an item is opened. Selections in that window are dropped, except
     * editors' choice ones, which skip this check.
     */
    private boolean navigating;
    private CollectionPresenter presenter;
    private boolean isEditorsChoice;
    /**
     * Set when an item is selected, so the screen is tracked again when the user comes back and
     * onResume runs.
     */
    private boolean needsRefresh;
    private ListView listView;
    private LinearLayout shimmerLayout;

    /**
     * Hides the shimmer on the first image outcome, whether it succeeds or fails. Returning false
     * lets Glide go on and update the target as usual.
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

    /**
     * Carries all three flags. CollectionsActivity uses it whenever at least one flag is true.
     */
    public static Fragment newInstance(String feedKey, String titleKey, boolean isFromCollection, boolean isEditorsChoice, boolean isSpecialCollection){
        Bundle args = new Bundle();
        args.putString("argFeedKey", feedKey);
        args.putString("argTitleKey", titleKey);
        args.putBoolean("argIsFromCollection", isFromCollection);
        args.putBoolean("argIsFromEditorsChoice", isEditorsChoice);
        args.putBoolean("argIsSpecialCollection", isSpecialCollection);
        Fragment fragment = new CollectionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Omits the flags, so each getBoolean on them returns false.
     */
    public static Fragment newSimpleInstance(String feedKey, String titleKey){
        Bundle args = new Bundle();
        args.putString("argFeedKey", feedKey);
        args.putString("argTitleKey", titleKey);
        Fragment fragment = new CollectionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_browse_new, container, false);
        shimmerLayout = rootView.findViewById(R.id.shimmer_layout);
        listView = rootView.findViewById(R.id.browse_grid);
        isEditorsChoice = getArguments().getBoolean("argIsFromEditorsChoice");
        articles = new ArrayList<>();
        // The last argument and imageListener are passed as given. The adapter shares the articles
        // list filled by the loader.
        adapter = new BaseCardAdapter(getActivity(), articleSelectedListener, articles, imageListener, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        titleKey = getArguments().getString("argTitleKey");
        new TrackingHelper.trackCategoryScreen().execute(titleKey);
        presenter = new CollectionPresenter(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before tracking, so each return to the screen is tracked only once.
        if (needsRefresh) {
            needsRefresh = false;
            new TrackingHelper.trackCategoryScreen().execute(titleKey);
        }
    }

    private ArticleSelectedListener articleSelectedListener = new ArticleSelectedListener() {
        @Override
        public void onArticleSelected(ArticleStub stub) {
            needsRefresh = true;
            String articleId = stub.getString("id");

            // Editors' choice items go to the presenter, and the navigating debounce is not
            // applied to them.
            if(isEditorsChoice){
                presenter.openStub(stub);
            }else if (!navigating) {
                Bundle args = new Bundle();
                args.putString("navigation_item_id", articleId);
                args.putString("extraFeedKey", stub.getString("urlKey"));
                args.putString("navigation_item_name", stub.getString("title"));
                args.putString("extraDrawerHighlight", titleKey);
                args.putString("extraCategoryName", stub.getString("category"));
                args.putBoolean("isFromCollection", getArguments().getBoolean("argIsFromCollection"));
                args.putBoolean("extraIsSpecialCollection", getArguments().getBoolean("argIsSpecialCollection"));

                // The toggle only picks which activity class opens; both get the same arguments.
                if(ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
                    CustomBackStack.getInstance().startActivityWithParentStack(com.meldabex.insights.homenew.sectionfeed.BrowseNavItemActivity.class, args, getActivity());
                }else {
                    CustomBackStack.getInstance().startActivityWithParentStack(BrowseNavItemActivity.class, args, getActivity());
                }
                // ignore further selections for a second to avoid opening the item twice
                navigating = true;
                // Example: two taps 300 ms apart open one item, because the second tap comes while
                // navigating is still true. After 1000 ms the flag clears.
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigating = false;
                    }
                }, 1000);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position maps straight to the adapter's article at that index.
            ArticleStub item = adapter.getArticle(position);

            String articleCategory = item.getString("category");
            String articleTitle = item.getString("title");

            Log.debug(TAG, "Clicked Articles - " + articleTitle);

            // Only stubs with a category are counted as tile-to-tile clicks. Every stub is still
            // passed on for selection.
            if (!TextUtils.isEmpty(articleCategory)) {
                new TrackingHelper.trackTiletoTileClicks().execute(articleTitle);
            }

            articleSelectedListener.onArticleSelected(item);
        }
    };

    /**
     * Builds fewer extras than articleSelectedListener, with no category and no special-collection
     * flag. It always opens this package's BrowseNavItemActivity, whatever the toggle says.
     */
    @Override
    public void showArticle(ArticleStub stub) {

        Bundle bundle = new Bundle();
        bundle.putString("navigation_item_id", stub.getId());
        bundle.putString("extraFeedKey", stub.getString("urlKey"));
        bundle.putString("navigation_item_name", stub.getString("title"));
        bundle.putString("extraDrawerHighlight", titleKey);
        bundle.putBoolean("isFromCollection", getArguments().getBoolean("argIsFromCollection"));
        CustomBackStack.getInstance().startActivityWithParentStack(BrowseNavItemActivity.class, bundle, getActivity());
    }

    @Override
    public void openUrl(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        CustomBackStack.getInstance().startActivityWithParentStack(WebBrowser.class, args, getActivity());
    }

    private LoaderManager.LoaderCallbacks<Collections> loaderCallbacks = new LoaderManager.LoaderCallbacks<Collections>() {
        @Override
        public Loader<Collections> onCreateLoader(int id, Bundle bundle) {
            // 88 is the only loader id this fragment starts. Any other id gets null.
            switch (id) {
                case 88:
                    String feedKey = bundle.getString("argFeedKey", null);
                    // Neither factory puts argForceDownload into the arguments, so with these
                    // arguments it reads as false.
                    boolean forceDownload = bundle.getBoolean("argForceDownload", false);

                    return new CollectionsLoader(getActivity(), feedKey, forceDownload, (MeldaBexApp) getActivity().getApplication());
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Collections> loader, Collections data) {
            switch (loader.getId()) {
                case 88:
                    McKBaseLoader cLoader = (CollectionsLoader) loader;
                    // A loader that is complete leads to one of three branches: data shown, base
                    // error handling, or the no-internet message. An incomplete loader does
                    // nothing, and the shimmer stays visible.
                    if (cLoader.isComplete() && cLoader.isSuccess()) {
                        // A successful load with null data is only logged, and the list stays as
                        // it was.
                        if (data == null) {
                            Log.error(TAG, "Coudn't load collections");
                        } else {
                            articles.clear();
                            articles.addAll(data.getStubs());
                            adapter.notifyDataSetChanged();
                            shimmerLayout.setVisibility(View.GONE);
                        }
                    } else if (cLoader.isComplete() && needsErrorHandling(loader)) {
                        handleLoaderError();
                    } else if (cLoader.isComplete()) {
                        // The dialog is shown from a later message in handleMessage rather than
                        // inside this loader callback.
                        handler.sendEmptyMessage(1);
                    }
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Collections> loader) {

        }
    };

    @Override
    public boolean handleMessage(Message message) {

        // Only message 1 is handled here. Any other message returns false.
        switch (message.what) {
            case 1:
                MckDialog.createWithResId(MckDialogType.ERROR, R.string.dialog_no_internet, true, false).show(getActivity().getSupportFragmentManager(), "fragMckDialog");
                return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with id 88 on recreation and delivers its last
        // result instead of loading again.
        LoaderManager.getInstance(this).initLoader(88, getArguments(), loaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onActivityCreated starts the loader that may post to
        // it.
        this.handler = new Handler(this);
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes the add-topic item that other menu code may have added, so it never shows on
        // this screen.
        if (menu.findItem(R.id.addTopic) != null) {
            menu.removeItem(R.id.addTopic);
        }
    }


    @Override
    protected void releaseViews() {

    }
}
