/*
 * Loads the first page of recommended article stubs through the loader framework. When the feed
 * configuration is present, the constructor builds a query string and wraps it in a tagged
 * request. That request carries the user's token headers if someone is signed in. The constructor
 * then installs a handler that turns the response into ArticleStubResults. Without a configuration
 * nothing is installed and null is delivered immediately. The handler reports no cache, so results
 * come only from processResponse.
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
import com.meldabex.insights.loaderfw.McKBaseLoader;
import com.meldabex.insights.loaderfw.McKPojoLoaderDataHandler;
import com.meldabex.insights.util.Log;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;

/**
 * Loader class to load recommended articles
 */
public class RecommendedArticleLoader extends McKBaseLoader<ArticleStubResults> implements Serializable {
    private static final long serialVersionUID=8354364626661154008L;
    private static final String TAG = RecommendedArticleLoader.class.getSimpleName();
    /**
     * Attached to both request variants, so every request from this loader shares one tag.
     */
    private static final int RECOMMENDED_ARTICLE_REQUEST_ID = 9879876;

    public RecommendedArticleLoader(Context context, MeldaBexApp app) {
        super(context);
        FeedConfig config = FeedConfig.getInstance(app);
        if (config != null && config.hasConfig()) {
            // The appends produce "&displayType=2&resultsPerPage=4&page=0", which asks for four
            // stubs from page 0.
            String urlQuery = "";
            urlQuery += "&displayType=2";
            urlQuery += "&resultsPerPage=" + 4;
            urlQuery += "&page=0";  //get the first page

            ResultsDataHandler dataHandler = new ResultsDataHandler();
            dataHandler.setRequest(getRecommendedArticlesRequest(context, urlQuery));
            setDataHandler(dataHandler);
        } else {
            deliverResult(null);
        }
    }

    /**
     * This method requests the list of recommended articles from the server for an individual user
     *
     * @param context Context
     * @param urlQueryString server side query string
     * @return MeldaBexRequest
     */
    public MeldaBexRequest getRecommendedArticlesRequest(Context context, String urlQueryString) {
        // Set before the branch, so the zero cache age applies to both signed-in and anonymous
        // requests.
        setSetCacheAge(0);

        if (UserManager.getInstance().getUser(context) != null) {
            Map<String,String> headers = UserManager.getInstance().getUserTokenHeader(context);

            // A signed-in user's request adds the token headers but keeps the same tag.
            return  RequestFactory.createWithHeadersAndTag(urlQueryString, headers, RECOMMENDED_ARTICLE_REQUEST_ID);
        }
        return RequestFactory.createWithTag(urlQueryString, RECOMMENDED_ARTICLE_REQUEST_ID);
    }


    /**
     * Parses the recommended-articles response and holds the result for the framework.
     */
    private final class ResultsDataHandler extends McKPojoLoaderDataHandler<ArticleStubResults> {

        /**
         * Null until a response is processed. After a parse failure it holds empty results.
         */
        ArticleStubResults mResultsList = null ;

        @Override
        public ArticleStubResults cloneData(ArticleStubResults data) {
            if ( data == null ) {
                return null ;
            }

            // Returns the same instance rather than a copy, so every holder of the result shares
            // one object.
            return data ;
        }

        @Override
        public ArticleStubResults createNullData() {
            return new ArticleStubResults();
        }

        @Override
        public ArticleStubResults getResultData() {
            return mResultsList ;
        }

        @Override
        public boolean isCacheOk(Context context) {
            return false ;
        }

        @Override
        public boolean loadCachedResultData(Context context) {
            return false ;
        }

        @Override
        public boolean processResponse(Context context) {
            // The base class processing must succeed before the result code and body are examined.
            boolean isOk = super.processResponse(context) ;

            if ( isOk ) {
                BodyResponseWrapper response = getResponse();
                // Even after the base class succeeds, a missing response or a non-SUCCESS code
                // still yields false.
                isOk = response != null && response.getResultCode() == ResultCode.SUCCESS ;
                if ( isOk ) {
                    String body = response.getBody() ;
                    try {
                        mResultsList = ArticleStubResults.fromJson(body) ;
                    }
                    catch (JSONException ex){
                        Log.warn(RecommendedArticleLoader.TAG, " could not parse recommended articles "+ex) ;
                        // Substitutes empty results so getResultData is non-null after a bad body,
                        // while still reporting failure.
                        mResultsList = createNullData() ;
                        isOk = false ;
                    }
                }
            }

            return isOk;
        }

    }
}
