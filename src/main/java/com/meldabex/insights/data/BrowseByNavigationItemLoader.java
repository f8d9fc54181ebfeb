/*
 * Loads a navigation item's browse listing page by page, turning each page into a Category and
 * merging later pages into the earlier results. buildUrlForPage builds each page URL from the feed
 * configuration. updateDataHandler attaches a request for that URL to a reused ResultsDataHandler,
 * which parses the response body and appends it to any previous results it holds.
 * mLastPageRetrieved records the start index the next page would use.
 */
package com.meldabex.insights.data;

import android.content.Context;
import android.text.TextUtils;

import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.loaderfw.McKPaginatedBaseLoader;
import com.meldabex.insights.loaderfw.McKPaginatedLoaderDataHandlerI;
import com.meldabex.insights.loaderfw.McKPojoLoaderDataHandler;
import com.meldabex.insights.util.Log;

import org.json.JSONException;

public class BrowseByNavigationItemLoader extends McKPaginatedBaseLoader<Category> {

    private static final String TAG = BrowseByNavigationItemLoader.class.getSimpleName();

    private String mNavItemId;
    private String mFeedKey;
    private MeldaBexApp mApp;

    private int mLastPageRetrieved;

    /**
     * Sent as pagecount and also used as the stride between start indexes, so changing it alters
     * both the request size and getLastPageRetrieved.
     */
    private static final int PAGE_COUNT = 5;

    public BrowseByNavigationItemLoader(Context context, String navigationItemId, String feedKey, boolean forceDownload, MeldaBexApp app) {
        super(context);
        Log.verbose(TAG, "BrowseByNavigationItemLoader() force:" + forceDownload);
        mNavItemId = navigationItemId;
        mFeedKey = feedKey;
        setForceDownload(forceDownload);
        mApp = app;
    }

    @Override
    protected String buildUrlForPage(APIPage apiPage) {


        FeedConfig feedConfig = FeedConfig.getInstance(mApp);

        // Without a feed configuration the loader delivers a null result and returns no URL.
        if (feedConfig == null) {
            deliverResult(null);
            return null;
        }

        String feedKey = mFeedKey;

        // A null or empty feed key falls back to the browseURL entry.
        if (TextUtils.isEmpty(mFeedKey)) {
            feedKey = "browseURL";
        }

        String url = feedConfig.getUrl(feedKey);

        int pageIndex = apiPage.getPageNumber();
        // Parameters are appended with an ampersand, so they extend a query the configured URL
        // already has. For pageIndex 2 the start index is 5 * 2 = 10, and mLastPageRetrieved
        // becomes (2 + 1) * 5 = 15, which is the start index of the following page.
        String pageUrl = url +
                "&displayType=" + 2 + "&navigationItemId=" + mNavItemId +
                "&pagecount=" + PAGE_COUNT +
                "&startpageindex=" + (PAGE_COUNT * pageIndex);
        mLastPageRetrieved = (pageIndex + 1) * PAGE_COUNT;
        return pageUrl;
    }


    public MeldaBexRequest getBrowseByNavigationItemRequest(Context context, String url, boolean forceDownload) {
        Log.debug(TAG, "Requested URL: " + url);

        // Every request built here resets the loader's cache age to the default lifetime.
        setCacheAge(DEFAULT_CACHE_LIFETIME);

        // A signed-in user's token header is added to the request; otherwise the request goes out
        // without it.
        if (UserManager.getInstance().getUser(context) != null) {
            return RequestFactory.createWithHeaders(url, UserManager.getInstance().getUserTokenHeader(context));
        } else {
            return RequestFactory.create(url);
        }
    }

    public int getLastPageRetrieved() {
        return mLastPageRetrieved;
    }

    @Override
    protected McKPaginatedLoaderDataHandlerI<Category> updateDataHandler(McKPaginatedLoaderDataHandlerI<Category> dataHandler, String url) {
        // The handler is created once and then reused for later pages with only its request
        // replaced, so its previous results survive between pages.
        if (dataHandler == null) {
            dataHandler = new ResultsDataHandler();
        }

        dataHandler.setRequest(getBrowseByNavigationItemRequest(getContext(), url, getForceDownload()));

        return dataHandler;
    }

    public final class ResultsDataHandler extends McKPojoLoaderDataHandler<Category>
            implements McKPaginatedLoaderDataHandlerI<Category> {

        /**
         * mResults is the latest merged data returned by getResultData; mPreviousResults, when
         * set, is the Category each new page is appended onto.
         */
        Category mResults = null;
        Category mPreviousResults = null;

        @Override
        public Category createNullData() {
            return new Category();
        }

        @Override
        public boolean processResponse(Context context) {
            // Parsing runs only when the base handler reports success; a null wrapper, a
            // non-SUCCESS result code or a parse error turns the outcome into failure, and
            // mResults is assigned only after a page parses.
            boolean success = super.processResponse(context);

            try {

                if (success) {
                    BodyResponseWrapper bodyWrapper = this.getResponse();

                    if (bodyWrapper != null) {
                        if (bodyWrapper.getResultCode() == ResultCode.SUCCESS) {
                            String body = bodyWrapper.getBody();
                            Category results = Category.fromJson(body);
                            // Appending mutates the previous Category in place and returns it as
                            // the result, so earlier pages and the new one end up in one object.
                            if (mPreviousResults != null) {
                                mPreviousResults.appendResults(results);
                                results = mPreviousResults;
                            }

                            mResults = results;
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                }
            } catch (JSONException e) {
                Log.error(TAG, "Could not parse.", e);
                success = false;
            }
            return success;
        }

        @Override
        public Category cloneData(Category result) throws CloneNotSupportedException {
            // A null result clones to null instead of throwing.
            if (result == null){
                return null;
            }else {
                return result.clone();
            }
        }

        @Override
        public Category getResultData() {
            return mResults;
        }

        @Override
        public void setPreviousResults(Category previousResults) {
            mPreviousResults = previousResults;
        }
    }
}
