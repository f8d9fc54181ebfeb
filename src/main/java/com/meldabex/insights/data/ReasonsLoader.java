/*
 * Loads the contact-author reasons list through the loader framework. The constructor reads the
 * lookUpURL entry from the feed configuration and builds a request, which carries the user's token
 * headers when someone is signed in. It then installs a handler that parses the response body into
 * a ReasonItemList. Without a usable configuration no handler is installed and a null result is
 * delivered at once. The handler reports no usable cache, and it keeps the parsed list until the
 * framework asks for it.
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

import java.util.Map;

import org.json.JSONException;

/***
 * Logic to fetch and parse the reasons API.
 */
public class ReasonsLoader extends McKBaseLoader<ReasonItemList> {

    public ReasonsLoader(Context context, MeldaBexApp app) {
        super(context);

        // Both a missing instance and an instance without loaded config take the else branch.
        final FeedConfig config = FeedConfig.getInstance(app);
        if (config != null && config.hasConfig()) {
            String url = config.getUrl("lookUpURL");
            url += "";
            McKPojoLoaderDataHandler handler = new ReasonsDataHandler();
            // The request must be attached to the handler before the handler is registered with
            // the loader.
            handler.setRequest(getReasonsRequest(context, url));
            setDataHandler(handler);
        } else {
            // Observers get null here, not an empty ReasonItemList.
            deliverResult(null);
        }
    }


    /**
     * Logic to handle the parsing of the response for reasons list
     */
    public final class ReasonsDataHandler extends McKPojoLoaderDataHandler<ReasonItemList> {
        /**
         * Stays null until processResponse parses a body successfully.
         */
        ReasonItemList mReasonItemList = null;

        @Override
        public ReasonItemList cloneData(ReasonItemList data) throws CloneNotSupportedException {
            // Null passes through unchanged. Otherwise the list's own clone is used, which may
            // throw CloneNotSupportedException.
            if (data == null) {
                return null;
            }
            return data.clone();
        }

        @Override
        public ReasonItemList createNullData() {
            // An empty list that the framework can use in place of a missing result.
            return new ReasonItemList();
        }

        @Override
        public ReasonItemList getResultData() {
            return mReasonItemList;
        }

        @Override
        public boolean isCacheOk(Context context) {
            return false;
        }

        @Override
        public boolean loadCachedResultData(Context context) {
            return false;
        }

        @Override
        public boolean processResponse(Context context) {

            BodyResponseWrapper response = getResponse();
            // Succeeds only when a response exists and its code is SUCCESS. Otherwise nothing is
            // parsed and false is returned.
            boolean isOk = response != null && response.getResultCode() == ResultCode.SUCCESS;
            if (isOk) {
                String body = response.getBody();

                try {
                    mReasonItemList = ReasonItemList.fromJson(body);
                    isOk = true;
                } catch (JSONException ex) {
                    Log.warn(McKBaseLoader.TAG, " could not parse contact author reasons list ", ex);
                    // On a parse failure the field keeps its previous value, which is null on a
                    // first load.
                    isOk = false;
                }
            }

            return isOk;
        }
    }

    /**
     * MeldaBex request object to fetch the reasons list from the API
     *
     * @param context Context
     * @param url     URL for the API to be called
     * @return MeldaBexRequest
     */
    public MeldaBexRequest getReasonsRequest(Context context, String url) {
        // Signed-in users get token headers and a cache age of 0. Anonymous requests leave the
        // cache age untouched.
        if (UserManager.getInstance().getUser(context) != null) {
            Map<String, String> headers = UserManager.getInstance().getUserTokenHeader(context);
            setSetCacheAge(0);
            return RequestFactory.createWithHeaders(url, headers);
        } else {
            return RequestFactory.create(url);
        }
    }
}
