/*
 * Loads a Collections object for one feed key through the loader framework. The constructor looks
 * up the feed URL in FeedConfig, builds the request and installs a CollectionsDataHandler, which
 * parses the response body with Collections.fromJson; when no config is available it delivers a
 * null result at once and installs no handler. getCollectionsRequest also sets the cache age and
 * force-download flag on the loader, so it changes loader state as well as returning a request.
 */
package com.meldabex.insights.data;

import android.content.Context;
import android.text.format.DateUtils;

import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.loaderfw.McKBaseLoader;
import com.meldabex.insights.loaderfw.McKPojoLoaderDataHandler;
import com.meldabex.insights.util.Log;

import org.json.JSONException;

public class CollectionsLoader extends McKBaseLoader<Collections> {
    private static final String TAG = CollectionsLoader.class.getSimpleName();
    private String mFeedKey;

    public CollectionsLoader(Context context, String feedKey, boolean isOffline, MeldaBexApp application) {
        super(context);
        mFeedKey = feedKey;

        FeedConfig fc = FeedConfig.getInstance(application);

        if (fc != null && fc.hasConfig()) {
            // Concatenating with "" turns a null URL from the config into the text "null" rather
            // than passing null on.
            String requestUrl = "" + fc.getUrl(mFeedKey);

            McKPojoLoaderDataHandler<Collections> dataHandler = new CollectionsDataHandler();
            // The request is built before setDataHandler runs, so the cache age and force-download
            // settings are already on the loader when the handler is installed.
            MeldaBexRequest mckRequest = getCollectionsRequest(getContext(), requestUrl, isOffline);
            dataHandler.setRequest(mckRequest);
            setDataHandler(dataHandler);
        } else {
            deliverResult(null);
        }
    }

    private void beginLoading() {

    }

    public final class CollectionsDataHandler extends McKPojoLoaderDataHandler<Collections> {

        // this is where parsed data will be stored
        Collections mCollections = null;

        @Override
        public Collections cloneData(Collections data) throws CloneNotSupportedException {
            if (data == null) {
                return null;
            }

            return data.clone();
        }

        @Override
        public Collections createNullData() {
            return new Collections();
        }

        @Override
        public Collections getResultData() {
            return mCollections;
        }

        @Override
        public boolean processResponse(Context context) {
            if (!super.processResponse(context)) {
                return false;
            }

            BodyResponseWrapper responseWrapper = getResponse();
            if (responseWrapper != null) {
                String bodyResults = responseWrapper.getBody();

                try {
                    mCollections = Collections.fromJson(bodyResults);
                    return true;
                } catch (JSONException e) {
                    Log.warn(TAG, "could not parse navigation item list ", e);
                }
            }

            return false;
        }
    }

    public MeldaBexRequest getCollectionsRequest(Context context, String url, boolean isOffline) {

        Log.debug(TAG, "Requested URL: " + url);

        // Cached responses are treated as fresh for five minutes: 5 × 60,000 ms = 300,000 ms.
        setSetCacheAge(DateUtils.MINUTE_IN_MILLIS * 5);
        // The isOffline flag is passed straight through as the force-download setting.
        setForceDownload(isOffline);

        // if user is logged in, add the user token header
        if (UserManager.getInstance().getUser(context) != null) {
            return RequestFactory.createWithHeaders(url, UserManager.getInstance()
                    .getUserTokenHeader(context));
        }

        // Reached only when no user is signed in, so this request carries no extra headers.
        return RequestFactory.create(url);

    }
}
