/*
 * Sends a contact form submission to the server in the background. onHandleIntent reads a
 * ContactUs object and an isContactAuthor flag from the Intent. setupFeedConfig then picks the
 * endpoint from FeedConfig and builds the JSON body into mApiCall and mJsonParams, which
 * onHandleIntent turns into a POST request for a GroundControl agent. The outcome is only logged
 * by mListener, and nothing is returned to the sender of the Intent.
 */
package com.meldabex.insights.data;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.bottlerocketstudios.groundcontrol.convenience.GroundControl;
import com.bottlerocketstudios.groundcontrol.listener.AgentListener;
import com.bottlerocketstudios.groundcontrol.listener.FunctionalAgentListener;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.http.agent.MeldaBexAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.util.Log;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsSubmitIntentService extends IntentService {
    private static final String TAG = ContactUsSubmitIntentService.class.getCanonicalName();
    private static final String FIELD_NAME = "name";
    private static final String FIELD_EMAIL = "email";
    private static final String FIELD_COMPANY = "company";
    private static final String FIELD_REASON_FOR_CONTACT = "reasonForContact";
    private static final String FIELD_MESSAGE = "message";
    private static final String FIELD_ARTICLE_ID = "articleId";
    private static final String FIELD_ARTICLE_TITLE = "articleTitle";
    private static final String FIELD_ARTICLE_WEB_URL = "articleWebURL";
    private static final String EXTRA_CONTACT_US = "contactUs";
    /**
     * The default cache lifetime for this Ground Control agent is five minutes.
     */
    public static final long DEFAULT_CACHE_LIFETIME = 1000 * 60 * 5;
    private static final int CONTACT_US_REQUEST_ID = 172115699;
    /**
     * These four fields carry state between onHandleIntent and setupFeedConfig for the intent
     * being handled, and each handled intent overwrites them.
     */
    private JSONObject mJsonParams;
    private ContactUs mContactUs;
    private String mApiCall;
    private boolean contactAuthors;


    private AgentListener<BodyResponseWrapper, Void> mListener = new FunctionalAgentListener<BodyResponseWrapper, Void>() {
        @Override
        public void onCompletion(String requestId, BodyResponseWrapper result) {
            // A null result counts as a failure, just like any non-SUCCESS code; in both cases
            // only a debug line is written.
            if (result != null && result.getResultCode() == ResultCode.SUCCESS) {
                Log.debug(TAG, "Contact Us Submitted!");
            } else {
                Log.debug(TAG, "Contact Us Submission failed!");
            }
        }
    };

    public ContactUsSubmitIntentService() {
        super(ContactUsSubmitIntentService.class.getName());
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        mContactUs = (ContactUs) intent.getSerializableExtra(EXTRA_CONTACT_US);
        // This must be read before setupFeedConfig runs, because that method uses it to choose
        // between the contactAuthorURL and contactUsURL endpoints.
        contactAuthors = intent.getBooleanExtra("isContactAuthor", false);
        setupFeedConfig();
        MeldaBexRequest request = null;
        // The plain POST is built only when an endpoint URL was found and the JSON body is
        // non-empty; otherwise request stays null at this point.
        if (!TextUtils.isEmpty(mApiCall)) {
            HttpUrl url = HttpUrl.parse(mApiCall);
            if (mJsonParams != null && !TextUtils.isEmpty(mJsonParams.toString())) {
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        mJsonParams.toString());
                request = new MeldaBexRequest(new Request.Builder().url(url).post(body).build());
            }
        }
        // For author contact the plain request is replaced by one from RequestFactory, so the
        // user's token headers from UserManager go out with the same URL and JSON body.
        if(contactAuthors) {
            Map<String, String> headersMap = UserManager.getInstance().getUserTokenHeader(this);
            request = RequestFactory.createWithJsonBodyAndHeaders(mApiCall,mJsonParams ,headersMap,CONTACT_US_REQUEST_ID);
        }
        // The agent's result is delivered to mListener through bgCallback, together with the cache
        // settings chained below.
        GroundControl.uiAgent(getApplication(), new MeldaBexAgent(request))
                .bgCallback(mListener)
                .bypassCache(true)
                .maxCacheAgeMs(DEFAULT_CACHE_LIFETIME).execute();
    }

    private void setupFeedConfig() {
        FeedConfig feedConfig = FeedConfig.getInstance((MeldaBexApp)getApplication());
        // The general contact URL is the default, and the author URL replaces it only when
        // contactAuthors is already true.
        String apiCall = feedConfig.getUrl("contactUsURL");
        if(contactAuthors) {
            apiCall = feedConfig.getUrl("contactAuthorURL");
        }
        JSONObject paramObject = new JSONObject();
        try {
            // If any put throws JSONException, the remaining puts are skipped, but the partly
            // filled object is still stored in mJsonParams below and sent.
            paramObject.put(FIELD_NAME, mContactUs.getName());
            paramObject.put(FIELD_EMAIL, mContactUs.getEmail());
            paramObject.put(FIELD_COMPANY,mContactUs.getCompany());
            paramObject.put(FIELD_REASON_FOR_CONTACT, mContactUs.getReasonForContact());
            paramObject.put(FIELD_MESSAGE, mContactUs.getMessage());
            // The three article fields are added together, and only when the article id is
            // non-empty, so a general enquiry carries no article keys.
            if (!TextUtils.isEmpty(mContactUs.getArticleId())) {
                paramObject.put(FIELD_ARTICLE_ID, mContactUs.getArticleId());
                paramObject.put(FIELD_ARTICLE_TITLE, mContactUs.getArticleTitle());
                paramObject.put(FIELD_ARTICLE_WEB_URL, mContactUs.getArticleWebUrl());
            }
            // The FeedConfig token is added last and goes out with both endpoints.
            paramObject.put("authToken", feedConfig.getToken());
        } catch (JSONException exc) {
            Log.info(TAG, "JSON Error...");
            Log.error(TAG, exc.getLocalizedMessage());
        }
        mApiCall = apiCall;
        mJsonParams = paramObject;
    }
}
