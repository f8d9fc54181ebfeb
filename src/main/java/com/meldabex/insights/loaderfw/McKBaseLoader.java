/*
 * Runs a data load for an androidx Loader by combining a GroundControl download agent with a
 * pluggable McKLoaderDataHandlerI that holds the request, response, status and result.
 * onStartLoading picks one of three paths: deliver data that is already complete, process cached
 * data in the background, or start a download (optionally with a pre-query running alongside it).
 * Agent callbacks send progress straight to delivery, send successful responses to a background
 * processing task, and send failures to reportFailure. Every result passes through deliverResult,
 * and after processing finishes a ContentObserver is registered so that later changes at the
 * content URI trigger a requery. setDataHandler must be called before loading starts.
 */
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
 * This is a general purpose Loader that coordinates using the ground control library as well as
 * received data processing.
 */
public class McKBaseLoader<T> extends Loader<T> {

    /**
     * Five minutes, that is 5 × 60,000 = 300,000 ms.
     */
    public static final long DEFAULT_CACHE_LIFETIME = DateUtils.MINUTE_IN_MILLIS * 5;

    public static final String TAG = "McKBaseLoader";

    /**
     * The agent most recently started by onStartLoading; onReset cancels it only while the handler
     * reports it is not yet complete.
     */
    protected MeldaBexAgentWithProgressNotification mAgent;
    private ContentObserver mContentObserver;
    /**
     * Shared by every callback and task; most methods dereference it without a null check, so it
     * has to be set through setDataHandler before loading starts.
     */
    protected McKLoaderDataHandlerI<T> mDataHandler;
    private Handler mHandler;
    protected boolean mRegisterObserver = true;   //Triggers that a ContentObserver should be registered to relay any changes at the content URI.
    private ProcessInBackgroundTask mProcessInBackgroundTask;
    /**
     * Copied from the handler's shouldBroadcastChanges in setDataHandler, and used in
     * deliverResult to decide whether a change notification is sent.
     */
    private boolean mSendObserverBroadcasts = false;
    private long mSetCacheAge = 0;  //The amount of time in Millis that the caller wants to use the cache if it is available.
    /**
     * Set to true when a download starts and cleared by the first delivery made once the handler
     * is complete, so data that was already ready or read from cache never triggers a broadcast.
     */
    protected boolean mTransferingNewData;
    /**
     * Passed to GroundControl as bypassCache, so true skips the agent cache even when mSetCacheAge
     * would allow it.
     */
    private boolean mForceDownload = false;

    /**
     * Receives GroundControl's UI callbacks. On completion the response is stored in the handler
     * whatever its outcome, and only then is the path chosen.
     */
    private AgentListener<BodyResponseWrapper, ProgressData> mListener = new FunctionalAgentListener<BodyResponseWrapper, ProgressData>() {

        public void handleCompletion(BodyResponseWrapper result) {
            Log.debug(TAG, "onAgentCompletion()");
            mDataHandler.setResponse(result);
            // A null result is treated the same as a non-SUCCESS code and goes to reportFailure.
            if (result != null && result.getResultCode() == ResultCode.SUCCESS) {
                processInBackground();
            } else {
                reportFailure();
            }
        }

        public void handleProgress(ProgressData progressData) {
            Log.debug(TAG, "onProgress()");
            reportProgress(progressData);
        }

        @Override
        public void onCompletion(String agentIdentifier, BodyResponseWrapper result) {
            handleCompletion(result);
        }

        @Override
        public void onProgress(String agentIdentifier, ProgressData progress) {
            handleProgress(progress);
        }
    };

    protected McKBaseLoader(Context context) {
        super(context);
    }

    private Handler getHandler() {
        Log.debug(TAG, "getHandler()");
        // Created lazily with the no-arg constructor, which binds it to the calling thread's
        // looper; registerObserver calls this from onPostExecute, which runs on the main thread.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    @Override
    public void deliverResult(T newPayload) {
        Log.debug(TAG, "deliverResult()");
        // Only deliver while the loader is started
        if (isStarted()) {
            // After the first delivery, the payload is cloned so LoaderManager receives a
            // different object and treats it as new data; if cloning throws, the same object is
            // delivered and only a warning is logged.
            if (mDataHandler.hasDelieveredOnce()) {
                try {
                    newPayload = mDataHandler.cloneData(newPayload);
                } catch (CloneNotSupportedException e) {
                    Log.warn(TAG, "could not clone loader data, updates may not happen correctly");
                }
            } else if (newPayload == null) {
                newPayload = mDataHandler.createNullData();
            }

            super.deliverResult(newPayload);

            // If the payload is still null here, it is not marked as delivered and no cleanup or
            // broadcast happens.
            if (newPayload != null) {
                mDataHandler.markAsDelievered();
                mDataHandler.postDeliveryCleanup(getContext());
                if (mSendObserverBroadcasts && mTransferingNewData && mDataHandler.isComplete()) {
                    Uri cur = mDataHandler.getContentUri();
                    if (cur != null) {
                        try {
                            // Because this loader's own observer is passed as the originator, and
                            // CursorContentObserver keeps the default of not receiving
                            // self-notifications, this loader does not requery because of its own
                            // broadcast.
                            getContext().getContentResolver().notifyChange(cur, mContentObserver);
                        } catch (SecurityException se) {
                            Log.error(TAG, se.getLocalizedMessage());
                        }
                    }
                }
                // The flag stays set during progress deliveries while the transfer is still
                // incomplete, so the eventual complete delivery can still broadcast.
                if (mDataHandler.isComplete()) {
                    mTransferingNewData = false;
                }
            }
        }
    }

    protected long getCacheAge() {
        return mSetCacheAge;
    }

    protected McKLoaderDataHandlerI<T> getDataHandler() {
        return mDataHandler;
    }

    public boolean getForceDownload() {
        return mForceDownload;
    }

    public boolean isComplete() {
        Log.debug(TAG, "isComplete()");
        // Reports false rather than throwing when no data handler has been set.
        return mDataHandler != null && mDataHandler.isComplete();
    }

    public boolean isSuccess() {
        Log.debug(TAG, "isSuccess()");
        return mDataHandler != null && mDataHandler.isSuccess();
    }

    @Override
    protected void onAbandon() {
        // A hook for abandoned loader cleanup
        Log.debug(TAG, "onAbandon()");
        super.onAbandon();
    }

    public void onContentObserverChange() {
        Log.debug(TAG, "onContentObserverChange()");
        // The requery runs off the main thread; its result is delivered only if the query reports
        // success.
        new ContentObserverRequeryTask(mDataHandler).execute();
    }

    @Override
    protected void onForceLoad() {
        Log.debug(TAG, "onForceLoad()");
        super.onForceLoad();
    }

    @Override
    protected void onReset() {
        // Cancel an unfinished transfer and release the data handler and observer
        if (!isReset()) {
            Log.debug(TAG, "onReset()");
            if (mDataHandler != null) {
                // A finished agent is left alone, and only an incomplete transfer is cancelled.
                if (!mDataHandler.isComplete() && mAgent != null) {
                    mAgent.cancel();
                }
                mDataHandler.reset();
            }
            if (mContentObserver != null) {
                unregisterObserver();
            }
        }
        super.onReset();

    }

    @Override
    protected void onStartLoading() {
        Log.debug(TAG, "onStartLoading()");
        if (mDataHandler == null) {
            Log.error(TAG, "dataHandler was null when onStartLoading was called");
            return;
        }

        // A complete, successful result is reused unless it came from an authentication failure;
        // in that case the code falls through to the cache check or a new download.
        if (mDataHandler.isSuccess() && mDataHandler.isComplete() && !mDataHandler.wasAuthFailure()) {
            // If we're already complete, just deliver the data
            Log.debug(TAG, "Result is already ready locally");
            deliverResult(mDataHandler.getResultData());
        } else if (mDataHandler.isCacheOk(getContext())) {
            // If the cached data is good, just process it without going to the network first.
            Log.debug(TAG, "dataHandler indicates cache ok, processing in background.");
            // On this path mTransferingNewData stays false, so the processed cache data is
            // delivered without a change broadcast.
            processInBackground();
        } else {
            // The pre-query task runs alongside the download, so local data can appear before the
            // network result.
            if (mDataHandler.shouldPreQuery()) {
                Log.debug(TAG, "dataHandler indicates that we should pre-query and return result before downloading.");
                prequery();
            }

            mAgent = new MeldaBexAgentWithProgressNotification(mDataHandler.getRequest());
            // mSetCacheAge defaults to 0 unless a subclass calls setSetCacheAge, and the UI
            // callback routes completion and progress to mListener.
            GroundControl.uiAgent(getContext(), mAgent).uiCallback(mListener).maxCacheAgeMs(mSetCacheAge)
                    .bypassCache(mForceDownload).execute();

            Log.debug(TAG, "Transfer was started.");
            mTransferingNewData = true;
            mDataHandler.setStatus(LoaderStatus.TRANSFERRING);

            if (!mDataHandler.shouldPreQuery()) {
                // without a pre-query, deliver the current data right away;
                // otherwise the pre-query task delivers its own result
                deliverResult(mDataHandler.getResultData());
            }
        }
    }

    @Override
    protected void onStopLoading() {
        Log.debug(TAG, "onStopLoading()");
        super.onStopLoading();
    }

    /**
     * Run the data handler's query in the background before the download has finished.
     */
    protected void prequery() {
        Log.debug(TAG, "prequery()");
        new PreQueryTask(mDataHandler).execute();
    }

    /**
     * Process the response data in a background thread.
     */
    protected void processInBackground() {
        Log.debug(TAG, "processInBackground");
        mDataHandler.setStatus(LoaderStatus.PROCESSING);

        // cancel(false) lets a running doInBackground finish but stops that older task's
        // onPostExecute from running, so only the newest task delivers.
        if (mProcessInBackgroundTask != null) {
            mProcessInBackgroundTask.cancel(false);
        }

        mProcessInBackgroundTask = new ProcessInBackgroundTask(mDataHandler);
        mProcessInBackgroundTask.execute();
    }

    /**
     * Indicate that this loader is interested in observing data changes
     */
    public void registerObserver() {
        Log.debug(TAG, "registerObserver()");

        // Without a content URI there is nothing to observe, so registration is skipped.
        if (mDataHandler == null || mDataHandler.getContentUri() == null) {
            return;
        }

        // Only one observer is registered; repeated calls after each processing run do nothing
        // until unregisterObserver clears the field.
        if (mContentObserver == null) {
            try {
                mContentObserver = new CursorContentObserver<T>(getHandler(), this);
                getContext().getContentResolver().registerContentObserver(mDataHandler.getContentUri(), false, mContentObserver);
            } catch (SecurityException se) {
                Log.error(TAG, se.getLocalizedMessage());
            } catch (Exception e) {
                Log.error(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Mark the load as failed and deliver the current result.
     */
    protected void reportFailure() {
        Log.debug(TAG, "reportFailure()");
        // The status is set to COMPLETE even on failure, so deliverResult clears
        // mTransferingNewData and isComplete() returns true.
        mDataHandler.setStatus(LoaderStatus.COMPLETE);
        mDataHandler.setSuccess(false);
        deliverResult(mDataHandler.getResultData());
        Log.error(TAG, "Failed.. " + mDataHandler.getResultData());
    }

    protected void reportProgress(ProgressData progressData) {
        Log.debug(TAG, "reportProgress()");
        // Each progress update also delivers the current result data, so the UI can show partial
        // state during the transfer.
        mDataHandler.setHttpProgress(progressData);
        deliverResult(mDataHandler.getResultData());
    }

    /**
     * Set the data handler to use in this loader.
     */
    protected void setDataHandler(McKLoaderDataHandlerI<T> dataHandler) {
        // A second call only logs a warning and still replaces the handler.
        if (mDataHandler != null) {
            Log.warn(TAG, "unexected call to setDataHandler");
        }

        mDataHandler = dataHandler;
        // The argument must be non-null, because it is dereferenced here right away.
        mSendObserverBroadcasts = mDataHandler.shouldBroadcastChanges();
    }

    public void setForceDownload(boolean value) {
        mForceDownload = value;
    }

    /**
     * Indicate that this loader should allow the caller to use its cache if it is not older than the given amount of milliseconds.
     */
    protected void setSetCacheAge(long milliseconds) {
        mSetCacheAge = milliseconds;
    }

    public void unregisterObserver() {
        Log.debug(TAG, "unregisterObserver()");
        // Safe to call more than once; after the first call the field is null and nothing happens.
        if (mContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    /**
     * Indicate whether this request had an authentication failure.
     */
    public boolean wasAuthFailure() {
        Log.debug(TAG, "wasAuthFailure()");
        return mDataHandler != null && mDataHandler.wasAuthFailure();
    }

    /**
     * Static and holding only a WeakReference, so a registered observer does not keep the loader
     * reachable; once the loader is collected, changes are ignored.
     */
    private static class CursorContentObserver<T> extends ContentObserver {

        WeakReference<McKBaseLoader<T>> loaderRef;

        public CursorContentObserver(Handler handler, McKBaseLoader<T> loader) {
            super(handler);
            loaderRef = new WeakReference<>(loader);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.debug(TAG, "CursorContentObserver - onChange()");
            McKBaseLoader<T> loader = loaderRef.get();
            if (loader != null) {
                loader.onContentObserverChange();
            }
        }
    }

    private class ContentObserverRequeryTask extends AsyncTask<Void, Void, Boolean> {

        private McKLoaderDataHandlerI<T> dataHandler;

        public ContentObserverRequeryTask(McKLoaderDataHandlerI<T> dataHandler) {
            this.dataHandler = dataHandler;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.debug(TAG, "ContentObserverRequeryTask - doInBackground()");
            return dataHandler.query(getContext());
        }

        @Override
        protected void onPostExecute(Boolean results) {
            Log.debug(TAG, "PreQueryTask - onPostExecute()");
            // A failed requery delivers nothing, so the previously delivered data stays in place.
            if (results) {
                dataHandler.setSuccess(results);
                deliverResult(dataHandler.getResultData());
            }
        }
    }

    private class PreQueryTask extends AsyncTask<Void, Void, Boolean> {

        McKLoaderDataHandlerI<T> dataHandler;

        public PreQueryTask(McKLoaderDataHandlerI<T> dataHandler) {
            this.dataHandler = dataHandler;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.debug(TAG, "PreQueryTask - doInBackground()");
            return dataHandler.query(getContext());
        }

        @Override
        protected void onPostExecute(Boolean results) {
            Log.debug(TAG, "PreQueryTask - onPostExecute()");
            // This runs after onStartLoading has returned, so it replaces the TRANSFERRING status
            // set there; the result is delivered whether or not the query succeeded.
            dataHandler.setStatus(LoaderStatus.PREQUERY_COMPLETE);
            dataHandler.setSuccess(results);
            deliverResult(dataHandler.getResultData());
        }
    }

    private class ProcessInBackgroundTask extends AsyncTask<Void, Void, Boolean> {

        McKLoaderDataHandlerI<T> dataHandler;

        public ProcessInBackgroundTask(McKLoaderDataHandlerI<T> dataHandler) {
            this.dataHandler = dataHandler;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.debug(TAG, "ProcessInBackgroundTask - doInBackground()");
            boolean result;
            // The same cache check as onStartLoading picks between loading cached data and
            // processing the stored response; the query runs only if that first step returns true.
            if (dataHandler.isCacheOk(getContext())) {
                // If we're returning cache data, we don't need to process it.
                result = dataHandler.loadCachedResultData(getContext()) && dataHandler.query(getContext());
            } else {
                result = dataHandler.processResponse(getContext()) && dataHandler.query(getContext());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean results) {
            Log.debug(TAG, "ProcessInBackgroundTask - onPostExecute()");
            // Success and COMPLETE are set before delivery, so deliverResult sees a complete
            // handler and can broadcast and clear the transfer flag.
            dataHandler.setSuccess(results);
            dataHandler.setStatus(LoaderStatus.COMPLETE);
            deliverResult(dataHandler.getResultData());

            // The observer is registered only after processing finishes, so URI changes start
            // causing requeries once the first full result exists.
            if (mRegisterObserver) {
                registerObserver();
            }
        }
    }
}
