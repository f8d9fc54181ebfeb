/*
 * Loads the navigation topic list from the feed's user navigation preferences endpoint. The
 * constructor builds the URL from FeedConfig, wraps it in a request and hands it to a
 * TopicsDataHandler. The request is authenticated when a user is signed in. The handler turns the
 * response body into a NavigationItemList. Caching is turned off at both the loader and the
 * handler, so each load goes to the network.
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

import org.json.JSONException;

public class TopicsLoader extends McKBaseLoader<NavigationItemList> {
  private static final String TAG = TopicsLoader.class.getSimpleName();

  public TopicsLoader(Context context, MeldaBexApp app) {
    super(context);

    FeedConfig config = FeedConfig.getInstance(app);

    // Without a usable config, no data handler is set and a null result is delivered at once.
    if (config == null || !config.hasConfig()) {

      deliverResult(null);

    } else {
      String feedUrl = config.getUrl("getUserNavPreferencesURL") + "";
      // The parameter is joined with "&", so it is appended as one more query parameter; for
      // example, "base?lang=en" becomes "base?lang=en&includeAll=true".
      feedUrl = feedUrl + "&includeAll=" + "true";

      TopicsDataHandler dataHandler = new TopicsDataHandler();

      dataHandler.setRequest(getTopicsRequest(context, feedUrl));


      setDataHandler(dataHandler);
    }
  }

  public MeldaBexRequest getTopicsRequest(Context c, String feedUrl) {
    Log.debug(TAG, "Requested URL: " +  feedUrl);
    setSetCacheAge(0);
    MeldaBexRequest request = null;
    // Signed-in users get the token header on the request; anonymous users get a plain request.
    if (UserManager.getInstance().getUser(c) != null) {
      request = RequestFactory.createWithHeaders(feedUrl, UserManager.getInstance().getUserTokenHeader(c));
    } else {
      request = RequestFactory.create(feedUrl);
    }
    return request;
  }

  public final class TopicsDataHandler extends McKPojoLoaderDataHandler<NavigationItemList> {
    NavigationItemList mNavigationItemList = null;

    @Override
    public NavigationItemList cloneData(NavigationItemList data) throws CloneNotSupportedException {
      if (data == null) {
        return null;
      }

      return data.clone();
    }

    @Override
    public NavigationItemList createNullData() {
      return new NavigationItemList();
    }

    @Override
    public NavigationItemList getResultData() {
      return mNavigationItemList;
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
      boolean ok = false;

      // The result is true only when the base handler succeeds, a response exists, its code is
      // SUCCESS and the body parses. On a JSONException the failure is logged, false is returned
      // and mNavigationItemList keeps whatever it held before.
      if (super.processResponse(context)) {
        BodyResponseWrapper responseWrapper = getResponse();
        if (responseWrapper != null) {
          if (responseWrapper.getResultCode() == ResultCode.SUCCESS) {
            String data = responseWrapper.getBody();

            try {
              mNavigationItemList = NavigationItemList.fromJson(data);
              ok = true;
            } catch (JSONException e) {
              Log.warn(TAG, "could not parse navigation item list ", e);
            }
          }
        }
      }

      return ok;
    }
  }
}
