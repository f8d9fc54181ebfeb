package com.meldabex.insights.loaderfw;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateUtils;

import androidx.loader.content.Loader;

import com.bottlerocketstudios.groundcontrol.convenience.GroundControl;
import com.bottlerocketstudios.groundcontrol.listener.AgentListener;
import com.bottlerocketstudios.groundcontrol.listener.FunctionalAgentListener;
import com.meldabex.insights.http.agent.MeldaBexAgentWithProgressNotification;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ProgressData;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.util.Log;

import java.lang.ref.WeakReference;

/**
 * Loader Base class that supports loading a subset of a data set.
 * Will:
 * - return a loaded subset of data
 * - support loading partial sets to support infinite scrolling
 * - noticing changes to the data set and re-querying
 * - utilizing the cache when appropriate
 * - do processing in the background
 * - send broadcasts to let the app know the data has changed.
 */
public abstract class McKPaginatedBaseLoader<T> extends Loader<T> {
    /***
     * Members
     */

    /** tag */
    public static final String TAG = McKPaginatedBaseLoader.class.getSimpleName();

    /**
     * 5 × 60,000 ms = 300,000 ms.
     */
    public static final long DEFAULT_CACHE_LIFETIME = DateUtils.MINUTE_IN_MILLIS * 5;
    private McKPaginatedLoaderDataHandlerI<T> mDataHandler;
    private MeldaBexAgentWithProgressNotification mAgent;
    private ProcessInBackgroundTask mProcessInBackgroundTask;

    private Handler mHandler;
    private boolean mTransferingNewData; // set if we are getting new data;
    private boolean mForceDownload; // set to force a re-download
    private boolean mRegisterObserver = true;
    private boolean mSendObserverBroadcasts = false;
    private ContentObserver mContentObserver;

    // cache age used when loading data. If set to 0, this will allow cache to always be used.
    private long mCacheAge = 0L;

    private APIPage mCurrentlyLoadingPage;
    private APIPage mLastLoadedPage;

    protected McKPaginatedBaseLoader(Context context) {
        super(context);
    }

    private Handler getHandler() {
        if (mHandler == null) {
            // The no-arg Handler binds to the looper of the calling thread. Here that is the
            // thread running onPostExecute, where registerObserver is first reached.
            mHandler = new Handler();
        }
        return mHandler;
    }

    /**
     * Get the global data handler.
     *
     * @return the current data handler
     */
    protected McKLoaderDataHandlerI<T> getDataHandler() {
        return mDataHandler;
    }

    protected boolean getForceDownload() {
        return mForceDownload;
    }

    public boolean isComplete() {
        // With no handler set yet, all three status checks return false.
        return (mDataHandler != null && mDataHandler.isComplete());
    }

    public boolean isSuccess() {
        return (mDataHandler != null && mDataHandler.isSuccess());
    }

    public boolean wasAuthFailure() {
        return (mDataHandler != null && mDataHandler.wasAuthFailure());
    }

    public void registerObserver() {
        if (mDataHandler != null && mDataHandler.getContentUri() != null) {
            if (mContentObserver == null) {
                try {
                    // The field is assigned before registration, so a SecurityException still
                    // leaves it set and blocks any later attempt.
                    mContentObserver = new CursorContentObserver<>(getHandler(), this);
                    getContext().getContentResolver().registerContentObserver(mDataHandler.getContentUri(), false, mContentObserver);
                } catch (SecurityException se) {
                    Log.error(TAG, se.getLocalizedMessage());
                }
            }
        }
    }

    public void unregisterObserver() {
        if (mContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    /**
     * Set the global data handler.
     *
     * @param dataHandler the data handler to use
     */
    protected void setDataHandler(McKPaginatedLoaderDataHandlerI<T> dataHandler) {
        // Only logged: the new handler still replaces the old one, and its broadcast setting is
        // read again.
        if (mDataHandler != null) {
            Log.error(TAG, "unexected call to setDataHandler");
        }
        mDataHandler = dataHandler;
        mSendObserverBroadcasts = mDataHandler.shouldBroadcastChanges();
    }

    /** Stop the agent and anything else related to the current download. */
    private void abortDownload() {
        // A download that has already finished is left alone; only an unfinished request gets its
        // agent cancelled.
        if (!mDataHandler.isComplete()) {
            // cancel any possible ongoing agent role.
            if (mAgent != null) {
                mAgent.cancel();
            }
        }
    }

    private AgentListener<BodyResponseWrapper, ProgressData> mListener = new FunctionalAgentListener<BodyResponseWrapper, ProgressData>() {

        @Override
        public void onProgress(String id, ProgressData progress) {
            handleProgress(progress);
        }

        @Override
        public void onCompletion(String id, BodyResponseWrapper response) {
            handleResponse(response);

        }

        public void handleResponse(BodyResponseWrapper response) {
            Log.debug(TAG, "onAgentCompletion()");

            // The response is stored before it is checked, so a null or failed response also
            // replaces any earlier one on the handler.
            mDataHandler.setResponse(response);
            if (response == null) {
                reportFailure();
            }
            if (response != null && response.getResultCode() == ResultCode.SUCCESS) {
                processInBackground();
            } else {
                reportFailure();
            }
        }

        public void handleProgress(ProgressData progress) {
            Log.debug(TAG, "onProgress()");
            reportProgress(progress);
        }
    };

    private void prequery() {
        new PreQueryTask(mDataHandler).execute();
    }

    private void processInBackground() {
        Log.debug(TAG, "processInBackground");
        mDataHandler.setStatus(LoaderStatus.PROCESSING);

        // cancel(false) does not interrupt work already in doInBackground, but the superseded
        // task's onPostExecute will not run, so only the newest task delivers.
        if (mProcessInBackgroundTask != null) {
            mProcessInBackgroundTask.cancel(false);
        }
        mProcessInBackgroundTask = new ProcessInBackgroundTask(mDataHandler);
        mProcessInBackgroundTask.execute();
    }

    private void reportFailure() {
        Log.debug(TAG, "reportFailure()");
        mDataHandler.setStatus(LoaderStatus.COMPLETE);
        mDataHandler.setSuccess(false);
        deliverResult(mDataHandler.getResultData());
    }

    private void reportProgress(ProgressData progress) {
        mDataHandler.setHttpProgress(progress);
        deliverResult(mDataHandler.getResultData());
    }


    @Override
    @SuppressWarnings("unchecked")
    public void deliverResult(T data) {
        if (isStarted()) {
            // release the previous result
            if (mDataHandler.hasDelieveredOnce()) {
                try {
                    data = mDataHandler.cloneData(data);
                } catch (CloneNotSupportedException cnse) {
                    Log.error(TAG, "could not clone loader data, updates may not happen correctly");
                }
            } else if (data == null) {
                data = mDataHandler.createNullData();
            }
            super.deliverResult(data);

            // internal cleanup.
            if (data != null) {
                // A page counts as loaded only once the handler reports complete. Progress and
                // pre-query deliveries leave it in mCurrentlyLoadingPage, which keeps loadNextPage
                // blocked.
                if (mCurrentlyLoadingPage != null && mDataHandler.isComplete()) {
                    mLastLoadedPage = mCurrentlyLoadingPage;
                    mCurrentlyLoadingPage = null;
                }

                mDataHandler.markAsDelievered();
                mDataHandler.postDeliveryCleanup(getContext());

                if (mSendObserverBroadcasts && mTransferingNewData && mDataHandler.isComplete()) {
                    // the uri for the data handler
                    Uri uri = mDataHandler.getContentUri();
                    if (uri != null) {
                        try {
                            // let the contentResolver know the underlying data has changed.
                            getContext().getContentResolver().notifyChange(uri, mContentObserver);
                        } catch (SecurityException se) {
                            Log.error(TAG, se.getLocalizedMessage());
                        }
                    }
                }
                // Clearing the flag on completion means a download broadcasts at most once, even
                // though deliverResult runs again for later progress or requery results.
                if (mDataHandler.isComplete()) {
                    mTransferingNewData = false;
                }
            }
        }
    }

    /**
     * Return the number of items to request/load when using a paginated impl.
     * This will be passed to the buildUrlForPage()
     *
     * @return the count of items you would like in each page.
     */
    protected int getIdealPageItemCount() {
        return 10;
    }

    /**
     * Load the next set of items.
     */
    public void loadNextPage() {
        if (!isStarted()) {
            return;
        }

        // Runs only when no page is in flight and at least one page has finished. Page numbers
        // count from 0, so with the default size the first request is page 0 with 10 items and
        // this makes page 1 with 10 items.
        if (mCurrentlyLoadingPage == null && mLastLoadedPage != null) {
            APIPage pageToLoad = new APIPage();
            pageToLoad.pageNumber = mLastLoadedPage.pageNumber + 1;
            pageToLoad.itemCount = getIdealPageItemCount();
            // The accumulated results are captured before reset(), because reset() calls onReset,
            // which resets the handler and clears mCurrentlyLoadingPage.
            T resultData = mDataHandler.getResultData();
            reset();
            // Subclasses must hand back the same handler with its request updated for the new URL.
            // Any other instance throws after the loader has already been reset.
            if (mDataHandler == updateDataHandler(mDataHandler, buildUrlForPage(pageToLoad))) {
                mDataHandler.setPreviousResults(resultData);
                startLoading();
                // This is set only after startLoading returns, so a delivery made synchronously
                // inside startLoading does not see a page in progress.
                mCurrentlyLoadingPage = pageToLoad;
            } else {
                throw new RuntimeException("Must re-used same DataHandler");
            }
        }
    }

    /**
     * Method for building the url of a request to load a Page of data.
     *
     * @param page the page to load
     * @return the url for the page
     */
    protected abstract String buildUrlForPage(APIPage page);


    protected abstract McKPaginatedLoaderDataHandlerI<T> updateDataHandler(McKPaginatedLoaderDataHandlerI<T> currentDataHandler, String url);

    @Override
    protected void onAbandon() {
        Log.debug(TAG, "onAbandon()");
        super.onAbandon();
    }

    public void onContentObserverChange() {
        Log.debug(TAG, "onContentObserverChange()");

        new ContentObserverRequeryTask(mDataHandler).execute();
    }

    @Override
    protected void onForceLoad() {
        Log.debug(TAG, "onForceLoad()");
        super.onForceLoad();
    }

    @Override
    protected void onReset() {
        // The guard keeps a second reset from aborting or resetting the handler again.
        if (!isReset()) {
            Log.debug(TAG, "onReset()");
            if (mDataHandler != null) {
                abortDownload();
                mDataHandler.reset();
            }

            if (mContentObserver != null) {
                unregisterObserver();
            }
            mCurrentlyLoadingPage = null;
        }
        super.onReset();
    }

    @Override
    protected void onStartLoading() {
        Log.debug(TAG, "onStartLoading()");

        if (mDataHandler == null) {
            mCurrentlyLoadingPage = new APIPage();
            mCurrentlyLoadingPage.itemCount = getIdealPageItemCount();
            mDataHandler = updateDataHandler(null, buildUrlForPage(mCurrentlyLoadingPage));
        }

        // Order matters here: a finished, successful result is reused first, then the cache, and
        // only then the network.
        if (mDataHandler.isSuccess() && mDataHandler.isComplete() && !mDataHandler.wasAuthFailure()) {
            Log.debug(TAG, "Result is already ready locally");
            deliverResult(mDataHandler.getResultData());
            return;
        }

        if (mDataHandler.isCacheOk(getContext())) {
            Log.debug(TAG, "dataHandler indicates cache ok, processing in background.");
            processInBackground();
            return;
        }

        // The pre-query runs alongside the download, not instead of it, and delivers its own
        // interim result when it finishes.
        if (mDataHandler.shouldPreQuery()) {
            Log.debug(TAG, "dataHandler indicates that we should pre-query and return result before downloading.");
            prequery();
        }

        mAgent = new MeldaBexAgentWithProgressNotification(mDataHandler.getRequest());
        GroundControl.uiAgent(getContext(), mAgent).uiCallback(mListener).maxCacheAgeMs(mCacheAge).bypassCache(mForceDownload).execute();
        Log.debug(TAG, "Transfer was started.");
        mTransferingNewData = true;
        mDataHandler.setStatus(LoaderStatus.TRANSFERRING);

        // Without a pre-query, the current data is delivered straight away in the TRANSFERRING
        // state so the UI can show that a load is under way.
        if (!mDataHandler.shouldPreQuery()) {
            deliverResult(mDataHandler.getResultData());
        }
    }

    @Override
    protected void onStopLoading() {
        Log.debug(TAG, "onStopLoading()");
        super.onStopLoading();
    }

    /**
     * Sets the desired cache age. Cached data that is older than the desired age will be discarded.
     * If the cache age is set to 0 then cache data will always be checked for before downloading.
     * <p/>
     * NOTE: This does not affect the state of the agent running the request.
     *
     * @param desiredCacheAgeMs Desired cache age in milliseconds
     */
    protected void setCacheAge(long desiredCacheAgeMs) {
        mCacheAge = desiredCacheAgeMs;
    }

    /**
     * Sets the loader to re-download the cache data.
     * <p/>
     * NOTE: This does not affect the state of the agent running the request.
     *
     * @param shouldForceDownload True to force a re-download
     */
    protected void setForceDownload(boolean shouldForceDownload) {
        mForceDownload = shouldForceDownload;
    }

    private class PreQueryTask extends AsyncTask<Void, Void, Boolean> {

        McKLoaderDataHandlerI<T> dataHandler;

        public PreQueryTask(McKLoaderDataHandlerI<T> dataHandler) {
            this.dataHandler = dataHandler;
        }

        protected Boolean doInBackground(Void... params) {
            Log.debug(TAG, "PreQueryTask - doInBackground()");
            return dataHandler.query(getContext());
        }

        protected void onPostExecute(Boolean success) {
            Log.debug(TAG, "PreQueryTask - onPostExecute()");
            dataHandler.setStatus(LoaderStatus.PREQUERY_COMPLETE);
            dataHandler.setSuccess(success);
            deliverResult(dataHandler.getResultData());
        }
    }

    private class ContentObserverRequeryTask extends AsyncTask<Void, Void, Boolean> {

        private McKLoaderDataHandlerI<T> dataHandler;

        public ContentObserverRequeryTask(McKLoaderDataHandlerI<T> dataHandler) {
            this.dataHandler = dataHandler;
        }

        protected Boolean doInBackground(Void... params) {
            Log.debug(TAG, "ContentObserverRequeryTask - doInBackground()");
            return dataHandler.query(getContext());
        }

        /**
         * A failed requery is dropped silently and the status is left unchanged, so the loader
         * keeps showing its last good result.
         */
        protected void onPostExecute(Boolean success) {
            Log.debug(TAG, "PreQueryTask - onPostExecute()");
            // do NOT set the status back to COMPLETE.
            if (success) {
                dataHandler.setSuccess(success);
                deliverResult(dataHandler.getResultData());
            }
        }
    }

    private class ProcessInBackgroundTask extends AsyncTask<Void, Void, Boolean> {

        McKLoaderDataHandlerI<T> dataHandler;

        public ProcessInBackgroundTask(McKLoaderDataHandlerI<T> dataHandler) {
            this.dataHandler = dataHandler;
        }

        protected Boolean doInBackground(Void... params) {
            Log.debug(TAG, "ProcessInBackgroundTask - doInBackground()");
            Boolean success;
            if (dataHandler.isCacheOk(getContext())) {
                // Thanks to &&, query only runs if loading the cache or processing the response
                // succeeded first. Either step failing marks the whole load unsuccessful.
                success = dataHandler.loadCachedResultData(getContext()) && dataHandler.query(getContext());
            } else {
                success = (dataHandler.processResponse(getContext()) && dataHandler.query(getContext()));
            }
            return success;
        }

        protected void onPostExecute(Boolean success) {
            Log.debug(TAG, "ProcessInBackgroundTask - onPostExecute()");
            dataHandler.setSuccess(success);
            dataHandler.setStatus(LoaderStatus.COMPLETE);
            deliverResult(dataHandler.getResultData());
            // The observer is registered only after the first processed result, and
            // registerObserver skips registration if one already exists.
            if (mRegisterObserver) {
                registerObserver();
            }
        }

    }

    /**
     * The class is static and holds the loader only weakly, so the resolver's reference to the
     * observer does not keep the loader alive. Once the loader is collected, changes are ignored.
     */
    private static class CursorContentObserver<T> extends ContentObserver {
        WeakReference<McKPaginatedBaseLoader<T>> loaderRef;

        public CursorContentObserver(Handler handler, McKPaginatedBaseLoader<T> loader) {
            super(handler);
            this.loaderRef = new WeakReference<McKPaginatedBaseLoader<T>>(loader);
        }

        @Override
        public void onChange(boolean selfChange) {
            McKPaginatedBaseLoader<T> loader = loaderRef.get();
            if (loader != null) {
                loader.onContentObserverChange();
            }
        }
    }

    public class APIPage {
        int itemCount;
        int pageNumber;

        protected APIPage() {

        }

        public int getItemCount() {
            return itemCount;
        }

        public int getPageNumber() {
            return pageNumber;
        }
    }

}
