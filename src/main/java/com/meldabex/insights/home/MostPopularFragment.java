/*
 * Shows a card list of popular articles delivered by the loader with id 88, and routes a tapped
 * item either to the presenter or to a collection screen. onCreate builds the message handler and
 * presenter, onCreateView builds the adapter over the articles list, and onActivityCreated starts
 * the loader. The loader callback then refills that same list and hides the shimmer placeholder. A
 * finished load that neither succeeded nor needed base-class error handling posts message 1, which
 * shows a no-internet dialog. Selecting an article sets needsRefresh, so the next onResume sends
 * the screen tracking event again.
 */
package com.meldabex.insights.home;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.BaseFragment;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.ArticleStubResults;
import com.meldabex.insights.data.MostPopularLoader;
import com.meldabex.insights.home.adapter.ArticleSelectedListener;
import com.meldabex.insights.home.presenter.MostPopularPresenter;
import com.meldabex.insights.home.view.MostPopularView;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;
import com.meldabex.insights.util.Log;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class MostPopularFragment extends BaseFragment implements MostPopularView,
        Handler.Callback
{
    protected static final String TAG = MostPopularFragment.class.getCanonicalName();
    private ListView listView;
    private BaseCardAdapter adapter;

    private LinearLayout shimmerLayout;
    private MostPopularPresenter presenter;

    /**
     * Hides the shimmer placeholder as soon as any card image request ends, whether it loaded or
     * failed. Both methods return false, so Glide still applies its usual result or error drawable
     * to the target.
     */
    private RequestListener glideListener = new RequestListener() {
        @Override
        public boolean onLoadFailed(@Nullable final GlideException e,
                final Object model,
                final Target target,
                final boolean isFirstResource)
        {
            shimmerLayout.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onResourceReady(final Object resource,
                final Object model,
                final Target target,
                final DataSource dataSource,
                final boolean isFirstResource)
        {
            shimmerLayout.setVisibility(View.GONE);
            return false;
        }
    };



    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {


        @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id)
            {


                final ArticleStub article = adapter.getArticle(position);
                final String category = article.getString("category");
                String title = article.getString("title");
                // Every tap sends a link-click event, but only stubs with a non-empty category
                // also send a tile-to-tile event. The tap is then handed to
                // articleSelectedListener, which is the same listener the adapter receives, so
                // both entry points use one routing path.
                new TrackingHelper.trackArticleLinkClick().execute(title);
                Log.debug(TAG, "Clicked Articles - " + title);
                if (!TextUtils.isEmpty(category)) {
                    new TrackingHelper.trackTiletoTileClicks().execute(title);
                }
                articleSelectedListener.onArticleSelected(article);
            }
        };

    /**
         * Setup our loader callbacks.
         */
    private LoaderManager.LoaderCallbacks<ArticleStubResults> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArticleStubResults>()
    {
        @Override
        public void onLoadFinished(final Loader<ArticleStubResults> loader, final ArticleStubResults articleStubResults)
        {
            // 88 must match the id given to initLoader in onActivityCreated; results from any
            // other loader id are ignored.
            if (loader.getId() == 88) {
                final MostPopularLoader mostPopularLoader = (MostPopularLoader) loader;
                // The order of these branches matters. Success is checked first, then
                // needsErrorHandling from the base class; only a complete load that matched
                // neither falls through to the dialog. A load that is not yet complete does
                // nothing.
                if (mostPopularLoader.isComplete() && mostPopularLoader.isSuccess()) {
                    if (articleStubResults == null) {
                        Log.error(TAG, "Coudn't load most popular.");
                    }
                    else {

                        // The list is cleared and refilled in place because the adapter holds this
                        // same instance. notifyDataSetChanged is then required, or the list view
                        // keeps drawing the old rows.
                        articles.clear();
                        articles.addAll(articleStubResults.getArticleStubList());
                        adapter.notifyDataSetChanged();
                        shimmerLayout.setVisibility(View.GONE);

                    }
                }
                else if (mostPopularLoader.isComplete() && needsErrorHandling(loader)) {
                    handleLoaderError();
                }
                else if (mostPopularLoader.isComplete()) {
                    // The dialog is posted to the handler, so it is shown by handleMessage on a
                    // later main-thread pass rather than inside the loader callback.
                    handler.sendEmptyMessage(1);

                }
            }
        }

        @Override
        public Loader<ArticleStubResults> onCreateLoader(final int id, final Bundle args)
        {
            // Absent fragment arguments, or a missing key, leave forceDownload false.
            boolean forceDownload = false;
            if (args != null) {
                forceDownload = args.getBoolean("argForceDownload", false);
            }
            // The loader is asked for NUMBER_OF_ARTICLES_EXPECTED stubs, which is 200.
            return new MostPopularLoader(
                    getBaseActivity(),
                    NUMBER_OF_ARTICLES_EXPECTED,
                    false,
                    forceDownload,
                    (MeldaBexApp) getBaseActivity().getApplication());
        }

        @Override
        public void onLoaderReset(@NotNull final Loader<ArticleStubResults> loader)
        {

        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_browse_new, container, false);
        listView = rootView.findViewById(R.id.browse_grid);
        // The articles list and the adapter are created here, before the loader starts in
        // onActivityCreated, so onLoadFinished always finds both.
        articles = new ArrayList<ArticleStub>();
        adapter = new BaseCardAdapter(getBaseActivity(), articleSelectedListener, articles,glideListener,true);
        listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(itemClickListener);
        shimmerLayout = rootView.findViewById(R.id.shimmer_layout);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is set only in onArticleSelected, so coming back from an opened item re-tracks
        // the screen once. The first display is tracked in onViewCreated instead.
        if (needsRefresh) {
            needsRefresh = false;

            new TrackingHelper.trackCategoryScreen().execute(screenTitle);
        }
    }
    @Override
    public void openUrl(@NotNull final String url)
    {
        // Opens the given URL in the in-app browser activity, pushed onto the custom parent back
        // stack.
        final Activity activity = getBaseActivity();
        final Bundle args = new Bundle();
        args.putString("url", url);
        CustomBackStack.getInstance().startActivityWithParentStack(WebBrowser.class, args, activity);
    }

    @Override
    public boolean handleMessage(@NonNull final Message msg)
    {
        // Only what == 1 is handled here. Returning false for any other message leaves it to the
        // Handler's own handleMessage.
        if (msg.what == 1) {
            final BaseActivity activity = getBaseActivity();
            final MckDialog dialog = MckDialog.createWithResId(
                    MckDialogType.ERROR,
                    R.string.dialog_no_internet,
                    true,
                    false);
            dialog.show(activity.getSupportFragmentManager(), "fragMckDialog");
            return true;
        }
        return false;
    }

    private static final int NUMBER_OF_ARTICLES_EXPECTED = 200;
    private boolean needsRefresh;

    private String screenTitle;

    private Handler handler;
    private ArrayList<ArticleStub> articles;
    /**
     * Single routing point for a chosen stub, reached from list taps and from the adapter.
     */
    private ArticleSelectedListener articleSelectedListener = new ArticleSelectedListener()
    {
        @Override
        public void onArticleSelected(final ArticleStub article)
        {
            // Set before routing so the screen event fires again when the user returns.
            needsRefresh = true;


            // UNKNOWN, BLOG and ARTICLE all fall through to the presenter. COLLECTION opens
            // BrowseNavItemActivity with the stub's id, urlKey and title. Any type not listed here
            // is silently ignored.
            switch (article.getType()) {
                case UNKNOWN:
                case BLOG:
                case ARTICLE: {
                    presenter.openArticle(article);
                    break;
                }
                case COLLECTION: {

                    final Activity activity = getBaseActivity();

                    final Bundle args = new Bundle();

                    args.putString("navigation_item_id", article.getId());

                    args.putString("extraFeedKey", article.getString("urlKey"));
                    args.putString("navigation_item_name", article.getString("title"));

                    CustomBackStack.getInstance().startActivityWithParentStack(BrowseNavItemActivity.class, args,
                            activity);

                    break;

                }
            }

        }



    };

    @Override
    protected void releaseViews()
    {

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initLoader creates the loader only when none with id 88 exists. After a configuration
        // change it reattaches to the existing loader and redelivers its last result, so the
        // arguments only matter the first time.
        LoaderManager.getInstance(this).initLoader(88,getArguments(),loaderCallbacks);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The handler is built with no Looper argument, so it binds to the looper of the current
        // thread. onCreate runs on the main thread, so handleMessage runs there too.
        handler = new Handler(this);
        setHasOptionsMenu(true);
        presenter=new MostPopularPresenter(this);
    }
    @Override
    public void onPrepareOptionsMenu(@NotNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes the addTopic item if the shared options menu holds it, each time the menu is
        // prepared.
        if (menu.findItem(R.id.addTopic) != null) {
            menu.removeItem(R.id.addTopic);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity activity = getBaseActivity();
        // Falls back to "Most Popular" only when there is no activity. String.valueOf turns a null
        // title into the text "null".
        screenTitle = activity != null ? String.valueOf(activity.getTitle()) : "Most Popular";
        new TrackingHelper.trackCategoryScreen().execute(screenTitle);
    }
}
