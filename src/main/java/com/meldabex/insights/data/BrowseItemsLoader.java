/*
 * Loads the navigation item list for the browse screen, either from a 30-minute SharedPreferences
 * cache or from the feed's browseItemsURL. The constructor builds a BrowseItemsDataHandler and its
 * request. onStartLoading then takes, in order, an already parsed result, the cached JSON, or a
 * GroundControl download whose listener forwards progress and completion. A successful download
 * body is parsed before it is written back to the cache with a timestamp, and hasCacheExpired
 * measures that timestamp against the lifetime. Any exception carried by a response is kept for
 * getErrorOccured.
 */
package com.meldabex.insights.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bottlerocketstudios.groundcontrol.convenience.GroundControl;
import com.bottlerocketstudios.groundcontrol.listener.AgentListener;
import com.bottlerocketstudios.groundcontrol.listener.FunctionalAgentListener;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.http.agent.MeldaBexAgentWithProgressNotification;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ProgressData;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.loaderfw.LoaderStatus;
import com.meldabex.insights.loaderfw.McKBaseLoader;
import com.meldabex.insights.loaderfw.McKPojoLoaderDataHandler;
import com.meldabex.insights.util.Log;
import com.meldabex.insights.util.NetworkUtils;

import java.util.Map;

import org.json.JSONException;

/**
 * Loads the JSON navigation item list, caching it for offline use.
 * Provides both progress and results notifications.
 */

public class BrowseItemsLoader extends McKBaseLoader<NavigationItemList> {

    private static final String TAG = BrowseItemsLoader.class.getSimpleName();
    /**
     * Thirty minutes, or 1,800,000 ms; when the network is up, a cached list older than this is
     * fetched again.
     */
    public static final long NAVIGATION_CACHE_LIFETIME = DateUtils.MINUTE_IN_MILLIS * 30;

    private boolean mForceDownload = false;
    /**
     * Set only from a completed response that carries an exception; nothing in this class resets
     * it.
     */
    private Exception mErrorOccured;

    public BrowseItemsLoader(Context context, MeldaBexApp application, boolean forceDownload) {
        super(context);
        Log.debug(TAG, "BrowseItemsLoader() " + forceDownload);

        mForceDownload = forceDownload;

        FeedConfig fc = FeedConfig.getInstance(application);
        // Without a feed config no data handler is set, so onStartLoading later logs an error and
        // returns without loading.
        if (fc != null && fc.hasConfig()) {
            String requestUrl = "" + fc.getUrl("browseItemsURL");
            McKPojoLoaderDataHandler<NavigationItemList> dataHandler = new BrowseItemsDataHandler();
            // Besides building the request, this call stores the 30-minute lifetime and the force
            // flag through the loader's setters, and onStartLoading hands both to GroundControl.
            MeldaBexRequest mckRequest = getBrowseItemsRequest(context, requestUrl, forceDownload);
            dataHandler.setRequest(mckRequest);
            setDataHandler(dataHandler);
        } else {
            deliverResult(null);
        }
    }

    /**
     * Receives the UI callbacks of the agent started in onStartLoading.
     */
    private AgentListener<BodyResponseWrapper, ProgressData> mListener = new FunctionalAgentListener<BodyResponseWrapper, ProgressData>() {

        @Override
        public void onCompletion(String queueName, BodyResponseWrapper responseWrapper) {
            if (responseWrapper != null) {
                Log.debug(TAG, "AgentListener onCompletion() " + responseWrapper.getResultCode());
                Exception exception = responseWrapper.getException();
                if (exception != null) {
                    mErrorOccured = exception;
                }
            }

            // The response goes to the handler on every completion, including null and failed
            // ones, because processResponse reads it back through getResponse.
            mDataHandler.setResponse(responseWrapper);

            // Only a SUCCESS result code leads to parsing; a null wrapper or any other code
            // reports failure.
            if (responseWrapper != null
                    && responseWrapper.getResultCode() == ResultCode.SUCCESS) {
                processInBackground();
            } else {
                reportFailure();
            }
        }

        @Override
        public void onProgress(String queueName, ProgressData progressData) {
            Log.verbose(TAG, "onProgress()");
            reportProgress(progressData);
        }
    };

    @Override
    protected void onStartLoading() {
        Log.debug(TAG, "onStartLoading()");
        if (mDataHandler == null) {
            Log.error(TAG, "dataHandler was null when onStartLoading was called");
            return;
        }

        // A result that was parsed successfully and did not fail on auth is delivered again
        // without touching the cache or the network.
        if (mDataHandler.isSuccess() && mDataHandler.isComplete() && !mDataHandler.wasAuthFailure()) {
            Log.debug(TAG, "Result is already ready locally");
            deliverResult(mDataHandler.getResultData());
            return;
        }

        // The cache check comes before prequery and download, so a usable cache means no request
        // is made at all.
        if (mDataHandler.isCacheOk(getContext())) {
            Log.debug(TAG, "dataHandler indicates cache ok, processing in background.");
            processInBackground();
            return;
        }

        // Pre-query does not return early: its result is offered first and the download below
        // still starts.
        if (mDataHandler.shouldPreQuery()) {
            Log.verbose(TAG, "dataHandler indicates that we should pre-query and return result before downloading.");
            prequery();
        }

        mAgent = new MeldaBexAgentWithProgressNotification(mDataHandler.getRequest());
        // maxCacheAgeMs and bypassCache get the values stored by getBrowseItemsRequest, that is 30
        // minutes and the constructor's force flag.
        GroundControl.uiAgent(getContext(), mAgent).uiCallback(mListener).maxCacheAgeMs(getCacheAge()).bypassCache(getForceDownload()).execute();
        Log.verbose(TAG, "Transfer was started.");
        mTransferingNewData = true;
        mDataHandler.setStatus(LoaderStatus.TRANSFERRING);
    }

    public final class BrowseItemsDataHandler extends McKPojoLoaderDataHandler<NavigationItemList> {

        // this is where parsed data will be stored
        NavigationItemList mNavigationItemList = null;

        @Override
        public NavigationItemList cloneData(NavigationItemList data) throws CloneNotSupportedException {
            Log.debug(TAG, "BrowseItemsDataHandler -> cloneData()");
            // A null list clones to null instead of failing on data.clone().
            if(data == null) {
                return null;
            }

            return data.clone();
        }

        @Override
        public NavigationItemList createNullData() {
            Log.debug(TAG, " BrowseItemsDataHandler -> createNullData()");
            // Gives an empty list rather than null for callers that need placeholder data.
            return new NavigationItemList();
        }

        @Override
        public NavigationItemList getResultData() {
            Log.debug(TAG, "BrowseItemsDataHandler -> getResultData()");
            return mNavigationItemList;
        }

        @Override
        public boolean isCacheOk(Context context) {
            Log.debug(TAG, "BrowseItemsDataHandler -> isCacheOk()");
            String navListJson = getCachedForOffline();

            // A forced download always refuses the cache, even offline with cached JSON present.
            if (mForceDownload) {
                return false;
            }

            // Offline, any cached JSON is accepted whatever its age, so stale data is preferred to
            // none.
            if (!NetworkUtils.isNetworkAvailable(BrowseItemsLoader.this.getContext()) && !TextUtils.isEmpty(navListJson)) {
                return true;
            }

            // Online, the cache counts only if present and younger than the lifetime; for example,
            // saved 20 minutes ago gives true and saved 40 minutes ago gives false.
            return !TextUtils.isEmpty(navListJson) && !hasCacheExpired();
        }

        @Override
        public boolean loadCachedResultData(Context context) {
            Log.debug(TAG, " BrowseItemsDataHandler -> loadCachedResultData()");
            String navListJson = getCachedForOffline();

            // A missing cache entry and JSON that fails to parse both return false, and neither
            // replaces mNavigationItemList.
            if (navListJson != null) {
                try {
                    mNavigationItemList = NavigationItemList.fromJson(navListJson);
                } catch (JSONException e) {
                    Log.error(TAG, e.getLocalizedMessage());
                    return false;
                }
                return true;
            }

            return false;
        }

        @Override
        public boolean processResponse(Context context) {
            Log.debug(TAG, "BrowseItemsDataHandler -> processResponse()");

            // The base class check runs first, and a false from it stops processing before the
            // body is read.
            if (!super.processResponse(context)) {
                return false;
            }

            BodyResponseWrapper responseWrapper = getResponse();
            if (responseWrapper == null || responseWrapper.getResultCode() != ResultCode.SUCCESS) {
                return false;
            }

            String bodyResults = responseWrapper.getBody();

            try {
                // Parsing happens before caching, so a body that fails to parse never replaces the
                // JSON cached earlier.
                mNavigationItemList = NavigationItemList.fromJson(bodyResults);
                cacheForOffline(bodyResults);
                return true;
            } catch (JSONException e) {
                Log.warn(TAG, "could not parse navigation item list ", e);
            }

            return false;
        }
    }

    public MeldaBexRequest getBrowseItemsRequest(Context context, String url, boolean forceDownload) {
        Log.debug(TAG, "getBrowseItemsRequest()");
        Log.debug(TAG, "Requested URL: " + url + " Force Download: " + forceDownload);

        setSetCacheAge(NAVIGATION_CACHE_LIFETIME);
        setForceDownload(forceDownload);

        // A token header is attached only when a user is signed in and the header map is non-null;
        // otherwise a plain request is built.
        Map<String, String> userTokenHeader = null;
        if (UserManager.getInstance().getUser(context) != null) {
            userTokenHeader = UserManager.getInstance().getUserTokenHeader(context);
        }

        if (userTokenHeader != null) {
            return RequestFactory.createWithHeaders(url, userTokenHeader);
        }

        return RequestFactory.create(url);
    }

    public void cacheForOffline(String navListFullJson) {
        Log.debug(TAG, "cacheForOffline()");
        SharedPreferences prefs = getContext().getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE);
        // The JSON and its save time are written in two separate synchronous commits, under fixed
        // keys in the private preferences file that the two readers below also open.
        prefs.edit().putString("navlist_cache", navListFullJson).commit();
        long saveTimeStamp = System.currentTimeMillis();
        prefs.edit().putLong("navlist_load_timestamp", saveTimeStamp).commit();
        Log.debug(TAG, "Cached Nav list at - " + saveTimeStamp);
    }

    private String getCachedForOffline() {
        Log.debug(TAG, "getCachedForOffline()");
        SharedPreferences prefs =
                getContext().getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE);
        // Returns null when nothing has been cached yet.
        return prefs.getString("navlist_cache", null);
    }

    private boolean hasCacheExpired() {
        Log.debug(TAG, "hasCacheExpired()");
        SharedPreferences prefs =
                getContext().getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE);
        // A missing timestamp defaults to now, which gives a difference of 0, so an entry without
        // a timestamp never counts as expired.
        long oldTimeStamp = prefs.getLong("navlist_load_timestamp", System.currentTimeMillis());
        long timestamp = System.currentTimeMillis();
        long difference = timestamp - oldTimeStamp;
        Log.debug(TAG, "Saved Time - " + oldTimeStamp);
        Log.debug(TAG, "Current Time - " + timestamp);
        Log.debug(TAG, "Time Difference - " + difference);
        Log.debug(TAG, "Nav Lifetime - " + NAVIGATION_CACHE_LIFETIME);
        // The comparison is strict, so an entry exactly 1,800,000 ms old is still fresh; saved at
        // 1,000,000 and checked at 2,900,000 gives 1,900,000, so it has expired.
        return difference > NAVIGATION_CACHE_LIFETIME;
    }

    public Exception getErrorOccured() {
        return mErrorOccured;
    }
}
