/*
 * Loads one settings text screen over HTTP and parses it into SettingsScreensResults. The
 * constructor builds the request URL, creates a request through RequestFactory and attaches it to
 * a ResultsDataHandler that it registers with the base loader. When the response arrives,
 * processResponse unwraps its "response" object and keeps the parsed result for getResultData.
 */
package com.meldabex.insights.data;

import android.content.Context;

import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.loaderfw.McKBaseLoader;
import com.meldabex.insights.loaderfw.McKPojoLoaderDataHandler;
import com.meldabex.insights.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsTextScreensLoader extends McKBaseLoader<SettingsScreensResults> {
    private static final String TAG = SettingsTextScreensLoader.class.getSimpleName();

    public SettingsTextScreensLoader(final Context context, final String url, final MeldaBexApp app) {
        super(context);
        FeedConfig config = FeedConfig.getInstance(app);
        // Without a feed configuration no handler or request is set up; the config is otherwise
        // not used here.
        if (config == null) {
            deliverResult(null);
            return;
        }
        // The parameter is appended with "&", so the given url is expected to already carry a
        // query string, e.g. "screen?id=7" becomes "screen?id=7&displayType=2".
        final StringBuilder urlBuilder = new StringBuilder(url)
                .append("&displayType=2");

        final ResultsDataHandler dataHandler = new ResultsDataHandler();
        final MeldaBexRequest contentReq = getSettingsTextScreenRequest(urlBuilder.toString());
        dataHandler.setRequest(contentReq);
        setDataHandler(dataHandler);
    }

    /**
     * Besides building the request, sets the loader's cache age to DEFAULT_CACHE_LIFETIME as a
     * side effect.
     */
    public MeldaBexRequest getSettingsTextScreenRequest(String url) {
        Log.debug(TAG, "Requested URL: " + url);
        setSetCacheAge(DEFAULT_CACHE_LIFETIME);
        return RequestFactory.create(url);
    }

    public final class ResultsDataHandler extends McKPojoLoaderDataHandler<SettingsScreensResults> {

        /**
         * Stays null until a response is parsed successfully.
         */
        SettingsScreensResults mResults = null;

        @Override
        public SettingsScreensResults cloneData(SettingsScreensResults data) throws CloneNotSupportedException {
            if (data == null) {
                return null;
            }
            return data.clone();
        }

        @Override
        public SettingsScreensResults createNullData() {
            return new SettingsScreensResults();
        }

        @Override
        public SettingsScreensResults getResultData() {
            return mResults;
        }

        @Override
        public boolean processResponse(Context context) {

            BodyResponseWrapper responseWrapper = getResponse();

            // Only a SUCCESS result is parsed; any other code, or no response at all, returns
            // false and leaves mResults unchanged.
            if (responseWrapper != null && responseWrapper.getResultCode() == ResultCode.SUCCESS) {
                String json = responseWrapper.getBody();
                try {
                    JSONObject obj = new JSONObject(json);
                    JSONObject response = obj.getJSONObject("response");
                    mResults = SettingsScreensResults.fromDocument(response);
                    return true;
                } catch (final JSONException e) {
                    Log.error(TAG, "Could not parse.", e);
                }
            }
            return false;
        }
    }
}
