/*
 * Records a user's actions on articles and sends reading-list changes to a server from an
 * IntentService, which handles one intent at a time on a worker thread. Callers start it with
 * enqueueAction for a single action or enqueueReadArticles for a batch, and onHandleIntent tells
 * the two apart by whether the batch extra is present. Without a network, single actions are
 * appended to a JSON array stored under "storedActivity" in the "meldabex_prefs" preferences. The
 * next single action made online loads that array and adds itself, sends only the reading-list
 * additions and deletions through syncReadingList, and then removes the stored array.
 */
package com.meldabex.insights.recommended;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bottlerocketstudios.groundcontrol.convenience.GroundControl;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.construction.EventBusMeldaBexAgentListener;
import com.meldabex.insights.data.ReadArticle;
import com.meldabex.insights.data.User;
import com.meldabex.insights.data.UserAction;
import com.meldabex.insights.http.agent.MeldaBexAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.util.Log;
import com.meldabex.insights.util.NetworkUtils;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActionService extends IntentService {
    public static final String TAG = UserActionService.class.getSimpleName();
    /**
     * Set from each intent at the start of onHandleIntent; because intents are handled one at a
     * time, one intent's values never mix with another's.
     */
    private String articleId;
    private UserAction action;

    public UserActionService() {
        super(UserActionService.class.getSimpleName());
    }

    @Override
    @DebugLog
    protected void onHandleIntent(final Intent intent) {
        articleId = intent.getStringExtra("extraArticleId");
        action = (UserAction) intent.getSerializableExtra("extraAction");

        // When the batch extra is present, it takes priority and any action or article id in the
        // same intent is ignored.
        final ArrayList<ReadArticle> userCompletedReads = (ArrayList<ReadArticle>) intent.getSerializableExtra(
                "extraReadArticles");

        if (userCompletedReads != null) { // A batch of recorded actions; these are sent, not stored.

            if (UserManager.getInstance().getUser(this) == null) {
                return; // no user to sync for.
            }

            syncReadingList(userCompletedReads, FeedConfig.getInstance((MeldaBexApp) getApplication())
                    .getUrl("readingListUpdateURL"));
        } else if (action != null && articleId != null) {
            // A single action needs both an id and an action.
            ReadArticle readArticle = new ReadArticle(
                    TimeUnit.MILLISECONDS.toSeconds(new Date().getTime()), articleId, action);


            // The new entry's timestamp is in whole epoch seconds, with the milliseconds truncated
            // (12,999 ms gives 12). The network check decides whether the entry is stored or sent
            // now.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // If not network available store it in shared prefs
                if (readArticle.getAction() == UserAction.ARTICLE_READ) {
                    // reads without network are recorded as offline reads
                    readArticle = new ReadArticle(TimeUnit.MILLISECONDS.toSeconds(new Date().getTime()),
                            articleId, UserAction.ARTICLE_READ_OFFLINE);
                }

                // A deletion from the reading list is only stored when there is a user.
                if (UserManager.getInstance().getUser(this) == null
                        && readArticle.getAction() == UserAction.DELETE_FROM_READING_LIST) {
                    // Every other action is stored even when there is no user; it is sent or
                    // dropped later on the online path.
                    return;
                }

                // The whole array is read, extended and written back, because the preferences hold
                // it as one string.
                List<ReadArticle> readArticles = getStoredArticles();

                if (readArticles == null) {
                    readArticles = new ArrayList<>();
                }

                readArticles.add(readArticle);

                JSONArray articles = new JSONArray();

                for (ReadArticle article : readArticles) {
                    articles.put(article.toJson());
                }

                // commit() writes synchronously, so the array is saved before the next queued
                // intent reads it.
                getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).edit()
                        .putString("storedActivity", articles.toString())
                        .commit();

            } else {
                // Stored offline entries are merged with the new one, so earlier reading-list
                // changes go out together with it.
                List<ReadArticle> readArticles = getStoredArticles();

                if (readArticles == null) {
                    readArticles = new ArrayList<>();
                }
                readArticles.add(readArticle);


                List<ReadArticle> articlesToSend = new ArrayList<>();

                // Only reading list changes are sent
                for (ReadArticle storedArticle : readArticles) {
                    // Read and offline-read entries are never sent, and they are discarded when
                    // the array is cleared. For example, stored [ARTICLE_READ_OFFLINE,
                    // ADDED_TO_READING_LIST] plus a new DELETE_FROM_READING_LIST sends the last
                    // two.
                    switch (storedArticle.getAction()) {
                        case DELETE_FROM_READING_LIST:
                        case ADDED_TO_READING_LIST:
                            articlesToSend.add(storedArticle);
                            break;
                        case ARTICLE_READ:
                        case ARTICLE_READ_OFFLINE:
                            break;
                    }
                }


                FeedConfig feedConfig = FeedConfig.getInstance((MeldaBexApp) getApplication());

                // Without a user nothing is sent, but the stored array is still cleared below.
                if (UserManager.getInstance().getUser(this) != null) {
                    syncReadingList(articlesToSend, feedConfig.getUrl("readingListUpdateURL"));
                }

                // clear the stored actions.
                clearStoredArticles(this);
            }
        } else {
            Log.verbose(TAG, "You must provide an Action and an article id");
        }
    }

    /**
     * Gets the ReadArticles stored in SharedPreferences as a JSON array, or null if there are none.
     */
    @DebugLog
    private List<ReadArticle> getStoredArticles() {
        // Returns null rather than an empty list when the key is missing or holds an empty array,
        // because the list is created only when the first element is read; callers replace null
        // with a new list.
        SharedPreferences sharedPreferences = getSharedPreferences("meldabex_prefs",
                Context.MODE_PRIVATE);

        String jsonString = sharedPreferences.getString("storedActivity", null);
        List<ReadArticle> readArticles = null;

        if (jsonString != null) {
            try {

                JSONArray articles = new JSONArray(jsonString);

                for (int i = 0; i < articles.length(); i++) {
                    if (readArticles == null) {
                        readArticles = new ArrayList<>();
                    }
                    readArticles.add(ReadArticle.fromJson(articles.getJSONObject(i)));
                }

            } catch (JSONException e) {
                // Entries parsed before the failure are kept and returned, and the rest are lost.
                Log.verbose(TAG, "Could not retrieve Stored Articles");
            }
        }

        return readArticles;
    }

    /**
     * Clears the actions stored in SharedPreferences.
     * @param context
     */
    @DebugLog
    public static void clearStoredArticles(Context context) {
        // After the key is removed, the next getStoredArticles call returns null.
        context.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE)
                .edit()
                .remove("storedActivity")
                .commit();
    }

    /**
     * Starts the service for a single user action on an article.
     * @param context
     * @param articleId
     * @param action
     */
    @DebugLog
    public static void enqueueAction(Context context, String articleId, UserAction action) {

        // No batch extra is set, so onHandleIntent takes the single-action branch, which needs
        // both values to be non-null.
        Intent readArticleIntent = new Intent(context, UserActionService.class);
        readArticleIntent.putExtra("extraAction", action);
        readArticleIntent.putExtra("extraArticleId", articleId);
        context.startService(readArticleIntent);
    }

    /**
     * Starts the service to send a batch of already recorded user actions.
     * @param context
     * @param readArticles
     */
    @DebugLog
    public static void enqueueReadArticles(Context context, ArrayList<ReadArticle> readArticles) {

        // A non-null list makes onHandleIntent treat the intent as a batch, which is sent and
        // never stored.
        Intent readArticlesIntent = new Intent(context, UserActionService.class);
        readArticlesIntent.putExtra("extraReadArticles", readArticles);
        context.startService(readArticlesIntent);
    }


    /**
     * Sends the given user actions to the reading list update URL.
     * @param readArticles
     * @param baseUrl
     */
    @DebugLog
    private void syncReadingList(final List<ReadArticle> readArticles, final String baseUrl) {
        // Null or empty input sends nothing, as happens online when only read entries were
        // pending.
        if (readArticles == null || readArticles.size() == 0) {
            return;
        }
        FeedConfig.getInstance((MeldaBexApp) getApplication());

        String url = "" + baseUrl;
        User user = UserManager.getInstance().getUser(this);
        Map<String, String> headers = null;

        if (user != null) {
            // The token header is added only for a known user; otherwise the request carries only
            // the JSON body.
            headers = UserManager.getInstance().getUserTokenHeader(this);
        }

        JSONObject body = new JSONObject();

        try {
            JSONArray articles = new JSONArray();
            for (ReadArticle article : readArticles) {
                articles.put(article.toJson());
            }

            // The body has the form {"articles":[...]}, with one ReadArticle.toJson() entry per
            // action. If a put throws, the error is logged and the request is still sent.
            body.put("articles", articles);

        } catch (JSONException e) {
            Log.info(TAG, "JSON Error...");
            Log.error(TAG, e.getLocalizedMessage());
        }

        int requestId = 1423084099;

        MeldaBexRequest request = user != null
                                  ? RequestFactory.createWithJsonBodyAndHeaders(url, body, headers, requestId)
                                  : RequestFactory.createWithJsonBody(url, body, requestId);

        MeldaBexAgent agent = new MeldaBexAgent(request, requestId);

        // The result goes to the event-bus listener, and bypassCache skips any cached response.
        GroundControl.uiAgent(this, agent).uiCallback(EventBusMeldaBexAgentListener.getInstance()).bypassCache(true).execute();
    }
}
