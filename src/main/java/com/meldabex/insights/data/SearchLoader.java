/*
 * Loads search results one page at a time for a single search term. For each page, buildUrlForPage
 * builds a query URL from the feed config's search endpoint, the page size, the page number, a
 * display type and the URL-encoded term. updateDataHandler then puts a request for that URL on a
 * SearchResultDataHandler, reusing the current handler when there is one. The request carries the
 * user's token header only when a user is signed in. The handler parses each successful response
 * body into a SearchResultList. When earlier results were passed in through setPreviousResults, it
 * appends the new page onto them.
 */
package com.meldabex.insights.data;

import android.content.Context;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class SearchLoader extends McKPaginatedBaseLoader<SearchResultList> {
    private static final String TAG = SearchResultDataHandler.class.getSimpleName();

    private String mSearchTerm;
    private MeldaBexApp mApp;

    public SearchLoader(final Context context, final String searchTerm, final MeldaBexApp app) {
        super(context);
        mSearchTerm = searchTerm;
        mApp = app;
    }

    /**
     * Called from updateDataHandler for every page URL. It sets the loader's cache age to zero
     * each time a request is built.
     */
    public MeldaBexRequest buildSearchRequest(Context context, String url) {
        Log.debug(TAG, "Requested URL: " + url);
        setCacheAge(0);
        if (UserManager.getInstance().getUser(context) != null) {
            return RequestFactory.createWithHeaders(url, UserManager.getInstance().getUserTokenHeader(context));
        } else {
            return RequestFactory.create(url);
        }
    }

    @Override
    protected String buildUrlForPage(APIPage pageInfo) {
        FeedConfig config = FeedConfig.getInstance(mApp);
        // Without a feed config there is no search endpoint, so a null result is delivered and
        // null is returned in place of a URL.
        if (config == null) {
            deliverResult(null);
            return null;
        }

        // With 20 items per page, page 3 and the term "red car", the URL ends in the page-size
        // field =20, the page field =3, "&displayType=2&query=red+car". URLEncoder writes spaces
        // as "+".
        StringBuilder sb = new StringBuilder();
        sb.append(config.getUrl("searchURL"))
                .append("&" + SearchResultList.FIELD_RESULTS_PER_PAGE + "=")
                .append(pageInfo.getItemCount())
                .append("&" + SearchResultList.FIELD_PAGE + "=")
                .append(pageInfo.getPageNumber())
                .append("&displayType=2");

        // If encoding fails, query stays empty and the URL ends with a bare "&query=".
        String query = "";
        try {
            query = URLEncoder.encode(mSearchTerm, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            Log.error(TAG, "Search Query encoding error.", e.getCause());
        }
        query.replace(" ", "%20");
        query = "&query=" + query;
        sb.append(query);

        return sb.toString();
    }

    @Override
    protected McKPaginatedLoaderDataHandlerI<SearchResultList> updateDataHandler(McKPaginatedLoaderDataHandlerI<SearchResultList> currentDataHandler, String newUrl) {
        // Reusing the current handler keeps whatever previous results were set on it.
        McKPaginatedLoaderDataHandlerI<SearchResultList> dh = null;
        if (currentDataHandler == null) {
            dh = new SearchResultDataHandler();
        } else {
            dh = currentDataHandler;
        }
        MeldaBexRequest req = buildSearchRequest(getContext(), newUrl);
        dh.setRequest(req);
        return dh;
    }

    public final class SearchResultDataHandler extends McKPojoLoaderDataHandler<SearchResultList> implements McKPaginatedLoaderDataHandlerI<SearchResultList> {

        /**
         * mResults is what getResultData returns. mPreviousResults, when set, is the list that
         * each newly parsed page is appended to.
         */
        SearchResultList mResults = null;
        SearchResultList mPreviousResults = null;

        /**
         * A null list yields null instead of failing inside clone.
         */
        @Override
        public SearchResultList cloneData(SearchResultList data) throws CloneNotSupportedException {
            if (data == null) {
                return null;
            }
            return data.clone();
        }

        @Override
        public SearchResultList createNullData() {
            return new SearchResultList();
        }

        @Override
        public SearchResultList getResultData() {
            return mResults;
        }

        /**
         * Returns true only when the base handler accepts the response, the wrapper reports
         * SUCCESS and the body parses as JSON. A parse failure is logged, returns false and leaves
         * mResults unchanged.
         */
        @Override
        public boolean processResponse(Context context) {
            boolean isResponseOk = super.processResponse(context);
            if (isResponseOk) {
                BodyResponseWrapper responseWrapper = getResponse();

                if (responseWrapper != null && responseWrapper.getResultCode() == ResultCode.SUCCESS) {
                    String json = responseWrapper.getBody();
                    SearchResultList results;
                    try {
                        results = SearchResultList.fromJson(json);
                        // The new page is appended into the previous list in place, and that same
                        // list becomes the result, so it holds every page loaded so far.
                        if (mPreviousResults != null) {
                            mPreviousResults.appendResults(results);
                            results = mPreviousResults;
                        }
                        mResults = results;
                        return true;
                    } catch (final JSONException e) {
                        Log.warn(TAG, "could not parse  articles list ", e);
                    }
                }
            }
            return false;
        }

        @Override
        public void setPreviousResults(SearchResultList results) {
            mPreviousResults = results;
        }
    }
}
