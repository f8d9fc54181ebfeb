/*
 * Pulls the signed-in user's reading list from the server into the local database, at most once a
 * day unless a sync is forced. Work queued by enqueueSync reaches onHandleWork, which reads the
 * force extra and the last sync time kept in shared preferences. When a sync is due, it starts the
 * network fetch and stores the new sync time. The response listener passes a non-empty body to
 * ParseReadingListTask, which parses article stubs and removed ids in the background and deletes
 * the removed ids. Depending on a toggle, it also queues actions for local ids the server did not
 * list. On the main thread it then saves the stubs and starts their download.
 */
package com.meldabex.insights.readinglist;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.bottlerocketstudios.groundcontrol.convenience.GroundControl;
import com.bottlerocketstudios.groundcontrol.listener.AgentListener;
import com.bottlerocketstudios.groundcontrol.listener.FunctionalAgentListener;
import com.meldabex.ToggleManager;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.article.ArticleService;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.ReadArticle;
import com.meldabex.insights.data.UserAction;
import com.meldabex.insights.http.agent.MeldaBexAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.offline.ReadingListContentProvider;
import com.meldabex.insights.offline.ReadingListContentProvider.MainDatabaseHelper;
import com.meldabex.insights.recommended.UserActionService;
import com.meldabex.insights.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadingListService extends JobIntentService {
    public static final String tag = ReadingListService.class.getSimpleName();
    /**
     * 24 × 60 × 60 × 1000 = 86 400 000 ms, compared with elapsed milliseconds in shouldSync.
     */
    private static long syncInterval = 24 * 60 * 60 * 1000; // 1 day

    /**
     * Receives the fetch result through GroundControl's UI callback.
     */
    private AgentListener<BodyResponseWrapper, Void> readingListListener = new FunctionalAgentListener() {
        @Override
        public void onCompletion(String requestId, Object responseData) {
            handleResponse((BodyResponseWrapper) responseData);
        }

        public void handleResponse(BodyResponseWrapper wrapper) {
            // A null wrapper or any result other than SUCCESS stops here, so nothing is parsed,
            // deleted or saved.
            if (wrapper == null || wrapper.getResultCode() != ResultCode.SUCCESS) {
                Log.verbose(tag, "Reading List Lookup failed: ");
                return;
            }

            Log.verbose(tag, "Reading List Lookup: " + wrapper.getResultCode());

            String response = wrapper.getBody();
            // An empty body starts no parse task and leaves the database untouched.
            if (!TextUtils.isEmpty(response)) {
                new ParseReadingListTask().execute(response);
            }

            Log.verbose(tag, "Reading List Lookup: " + response);
        }
    };

    /**
     * Queues an ADDED_TO_READING_LIST action for each locally stored id that the server list
     * lacks. For example, local ids a, b, c and server stubs for b give queued actions for a and
     * c. An empty database returns before anything is queued.
     */
    private void recordUnsyncedArticles(List<ArticleStub> syncedArticles) {
        MainDatabaseHelper helper = ReadingListContentProvider.getDatabaseHelper(MeldaBexApp.getAppContext());
        List<String> unsyncedArticles = helper.getAllArticleIds();
        if (unsyncedArticles.isEmpty()) {
            return;
        }

        for (ArticleStub article: syncedArticles) {
            for (int i = 0; i < unsyncedArticles.size(); i++) {
                String currentArticle = unsyncedArticles.get(i);
                if (article.getId().equals(currentArticle)) {
                    // Removes by value, shrinking the list so that only ids missing from the
                    // server list remain.
                    unsyncedArticles.remove(currentArticle);
                }
            }
        }
        ArrayList<ReadArticle> newArticles = new ArrayList<>();
        for (String id : unsyncedArticles) {
            newArticles.add(new ReadArticle(
                TimeUnit.MILLISECONDS.toSeconds(new Date().getTime()),
                id,
                UserAction.ADDED_TO_READING_LIST));
        }
        UserActionService.enqueueReadArticles(MeldaBexApp.getAppContext(), newArticles);
    }

    /**
     * Passing forceSync true skips the one-day check in onHandleWork; every call uses the same
     * fixed job id.
     */
    public static void enqueueSync(Context context, boolean forceSync) {
        Intent i = new Intent(context, ReadingListService.class);
        i.putExtra("extraForceSync", forceSync);
        enqueueWork(context, ReadingListService.class, 1233312225, i);
    }

    private void saveArticles(List<ArticleStub> articleStubs) {
        // A null or empty list returns before the database is opened or any download is started.
        if (articleStubs == null || articleStubs.size() == 0) {
            return;
        }

        MainDatabaseHelper helper = ReadingListContentProvider.getDatabaseHelper(MeldaBexApp.getAppContext());
        try {
            for (ArticleStub stub : articleStubs) {
                helper.insertArticleStub(stub);
            }
        } finally {
            // Closing in finally releases the helper even if an insert throws.
            helper.close();
        }

        // Downloads start only after every stub has been inserted.
        ArticleService.downloadArticles(this, articleStubs, true);
    }

    /**
     * A missing key reads as 0, which forces a sync on first run. With a last sync at 1 000 and
     * now at 86 401 001, the gap of 86 400 001 exceeds the interval, so it syncs.
     */
    private boolean shouldSync() {
        long lastSync = getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE)
                .getLong("lastReadingListSync", 0);
        long currentTime = new Date().getTime();
        return lastSync == 0 || (currentTime - lastSync) > syncInterval;
    }

    private void fetchReadingList() {
        // With no signed-in user, no request is made.
        if (UserManager.getInstance().getUser(this) == null) {
            return;
        }
        String readingListURL = "" + FeedConfig.getInstance((MeldaBexApp) getApplication()).getUrl("getReadingListURL");
        MeldaBexRequest request;
        if (UserManager.getInstance().getUser(this) != null) {
            // The request carries the user's token header.
            request =
                RequestFactory.createWithHeadersAndTag(
                    readingListURL,
                    UserManager.getInstance().getUserTokenHeader(this),
                    4567456);
        } else {
            request = RequestFactory.createWithTag(readingListURL, 4567456);
        }
        MeldaBexAgent readingListAgent = new MeldaBexAgent(request, 4567456);
        // A zero cache age together with bypassCache makes every sync go to the network.
        GroundControl.uiAgent(this, readingListAgent)
                .uiCallback(readingListListener)
                .maxCacheAgeMs(0L)
                .bypassCache(true)
                .execute();
    }

    private void updateLastSyncTime() {
        getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE)
                .edit()
                .putLong("lastReadingListSync", new Date().getTime())
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        boolean force = false;
        // A missing intent or extra leaves force false, so only the time check decides.
        if (intent != null && intent.hasExtra("extraForceSync")) {
            force = intent.getBooleanExtra("extraForceSync", false);
        }

        if (force || shouldSync()) {
            fetchReadingList();
            // The time is stored once the fetch is started, not when a response arrives, so the
            // next day's window begins now.
            updateLastSyncTime();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Same decision as onHandleWork for starts that arrive through onStartCommand.
        boolean force = false;
        if (intent != null && intent.hasExtra("extraForceSync")) {
            force = intent.getBooleanExtra("extraForceSync", false);
        }

        if (force || shouldSync()) {
            fetchReadingList();
            updateLastSyncTime();
        }

        // START_NOT_STICKY means the system will not recreate the service after a kill unless new
        // work is delivered.
        return Service.START_NOT_STICKY;
    }

    /**
     * Parsing and deletions run off the main thread; saving and downloading run afterwards in
     * onPostExecute.
     */
    public class ParseReadingListTask extends AsyncTask<String, Void, List<ArticleStub>> {
        @Override
        protected List<ArticleStub> doInBackground(String... params) {
            List<ArticleStub> articles = new ArrayList<>();
            List<String> removedArticles = new ArrayList<>();
            String response = params[0];
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject resultObject = new JSONObject(response);
                    // A missing "response" object throws, so the task continues with both lists
                    // empty.
                    resultObject = resultObject.getJSONObject("response");
                    if (resultObject.has("results") && !resultObject.isNull("results")) {
                        JSONArray jsonArticles = resultObject.getJSONArray("results");
                        for (int i = 0; i < jsonArticles.length(); i++) {
                            ArticleStub articleStub = ArticleStub.fromDocument(jsonArticles.getJSONObject(i));
                            articles.add(articleStub);
                            Log.verbose(tag, "ARTICLE: " + articleStub.getString("id"));
                        }
                    }

                    // optJSONArray gives null when the key is absent or not an array, so no
                    // removals are collected.
                    JSONArray jsonRemovedArticles = resultObject.optJSONArray("removedArticles");
                    if (jsonRemovedArticles != null) {
                        for (int i = 0; i < jsonRemovedArticles.length(); ++i) {
                            removedArticles.add(jsonRemovedArticles.getString(i));
                        }
                    }
                }
            } catch (JSONException e) {
                // After a parse error, the stubs and ids collected before the error are still
                // processed.
                Log.warn(tag, "Could not parse ReadingList.", e);
            }

            if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
                // Runs only when the toggle is on and before any deletions, so ids about to be
                // deleted are still compared.
                recordUnsyncedArticles(articles);
            }
            MainDatabaseHelper helper = ReadingListContentProvider.getDatabaseHelper(MeldaBexApp.getAppContext());
            for (String removedArticle : removedArticles) {
                // Deletions finish before the returned stubs are saved in onPostExecute.
                helper.deleteArticle(removedArticle);
            }
            return articles;
        }

        @Override
        protected void onPostExecute(List<ArticleStub> articles) {
            saveArticles(articles);
        }
    }
}
