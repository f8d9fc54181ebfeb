/*
 * Shows a card list of recommended articles from the loader with id 89. A selected collection
 * opens its own screen; any other stub opens its URL in the in-app browser. onCreate builds the
 * handler, onCreateView wires the adapter to the articles list and finds the empty-state views,
 * and onActivityCreated starts the loader. The loader callback either refills the list or posts a
 * message to the handler. Message what 1 shows a no-internet dialog, while a message carrying
 * error text puts that text into the empty-state container.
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
import android.widget.TextView;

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
import com.meldabex.insights.data.ItemType;
import com.meldabex.insights.data.RecommendedArticleLoader;
import com.meldabex.insights.home.adapter.ArticleSelectedListener;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;
import com.meldabex.insights.util.Log;

import java.util.ArrayList;

public class RecommendedForYouFragment extends BaseFragment implements Handler.Callback
{

    protected static final String TAG = RecommendedForYouFragment.class.getCanonicalName();
    private TextView noListText;
    private LinearLayout emptyContainer, shimmerLayout;
    private ListView listView;
    private BaseCardAdapter adapter;

    /**
     * Hides the shimmer placeholder when any card image finishes or fails. Returning false keeps
     * Glide's default handling of the target.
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
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            // Taps send only the tile-to-tile event, and only for stubs with a non-empty category;
            // no link-click event is sent here.
            final ArticleStub article = adapter.getArticle(position);
            final String category = article.getString("category");
            String title = article.getString("title");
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
                if (loader.getId() == 89) {
                    final RecommendedArticleLoader recommendedLoader = (RecommendedArticleLoader) loader;
                    // A server error code is checked before anything else. It needs non-null
                    // results with getError() != 0, and its localized text goes into msg.obj.
                    if (recommendedLoader.isComplete() && articleStubResults != null
                            && articleStubResults.getError() != 0) {
                        final String error = articleStubResults.getLocalizedError();
                        // Message.obtain leaves what at 0, so handleMessage takes the error-text
                        // path rather than the dialog path.
                        Message message = Message.obtain();
                        message.obj = error;
                        message.setTarget(handler);
                        message.sendToTarget();
                    }
                    else if (recommendedLoader.isComplete() && needsErrorHandling(loader)) {
                        handleLoaderError();
                    }
                    else if (recommendedLoader.isComplete() && recommendedLoader.isSuccess()) {
                        if (articleStubResults == null) {
                            Log.error(TAG, "Coudn't load Recommended for you.");
                        }
                        else {

                            articles.clear();
                            articles.addAll(articleStubResults.getArticleStubList());
                            adapter.notifyDataSetChanged();
                            shimmerLayout.setVisibility(View.GONE);

                        }
                    }
                    else if (recommendedLoader.isComplete()) {
                        handler.sendEmptyMessage(1);

                    }
                }
            }

            @Override
            public Loader<ArticleStubResults> onCreateLoader(final int id, final Bundle args)
            {

                // The id and args are not used, so the arguments passed to initLoader have no
                // effect on this loader.
                return new RecommendedArticleLoader(getBaseActivity(),
                        (MeldaBexApp) getBaseActivity().getApplication());
            }

            @Override
            public void onLoaderReset(final Loader<ArticleStubResults> loader)
            {

            }
        };


    private Handler handler;
    private ArrayList<ArticleStub> articles;

    private ArticleSelectedListener articleSelectedListener = new ArticleSelectedListener() {

        @Override
        public void onArticleSelected(final ArticleStub article)
        {
            // The id is read with getString("id") and passed as the navigation item id for
            // collections.
            final String id = article.getString("id");

            final Bundle args = new Bundle();
            // COLLECTION opens BrowseNavItemActivity with id, urlKey and title. Every other type,
            // including UNKNOWN, opens article.getUrl(false) in WebBrowser.
            if (article.getType() == ItemType.COLLECTION) {
                args.putString("navigation_item_id", id);
                args.putString("extraFeedKey", article.getString("urlKey"));
                args.putString("navigation_item_name", article.getString("title"));

                CustomBackStack.getInstance().startActivityWithParentStack(BrowseNavItemActivity.class, args,
                        getBaseActivity());

            } else {
                args.putString("url", article.getUrl(false));
                CustomBackStack.getInstance().startActivityWithParentStack(WebBrowser.class, args, getBaseActivity());
            }


        }

    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Id 89 must match the check in onLoadFinished. An existing loader with this id is reused,
        // and its last result is redelivered.
        getLoaderManager().initLoader(89, getArguments(), loaderCallbacks);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_browse_new, container, false);
        noListText = rootView.findViewById(R.id.rfy_no_list_text);
        emptyContainer = rootView.findViewById(R.id.empty_recommended_container);
        listView = rootView.findViewById(R.id.browse_grid);
        articles = new ArrayList<ArticleStub>();
        adapter = new BaseCardAdapter(getBaseActivity(), articleSelectedListener, articles, glideListener, true);
        listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(itemClickListener);
        shimmerLayout = rootView.findViewById(R.id.shimmer_layout);
        return rootView;
    }

    @Override
    public boolean handleMessage(@NonNull final Message msg)
    {
        // What 1 comes from a complete load that matched no other branch.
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
        // Any other message carries a localized error to show instead of the list.
        final String error = (String) msg.obj;
        // The localized error replaces the list. In this class emptyContainer is only ever made
        // visible, never hidden again.
        noListText.setText(error);
        emptyContainer.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    protected void releaseViews()
    {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The handler is created on the main thread, so both the dialog and the empty-state update
        // run on the UI thread.
        handler = new Handler(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Drops the addTopic item whenever the options menu is prepared, if present.
        if (menu.findItem(R.id.addTopic) != null) {
            menu.removeItem(R.id.addTopic);
        }
    }

}
