/*
 * Loads a most popular list of article stubs through the loader framework, building the request
 * URL from the feed configuration and parsing the reply into ArticleStubResults. The inner data
 * handler chooses between the network and an offline copy in shared preferences. The copy is used
 * only when the network is unavailable, and only the home page variant of the request writes it.
 * The request carries the user's token header when a user is signed in.
 */
package com.meldabex.insights.data;

import android.content.Context;
import android.text.TextUtils;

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
import com.meldabex.insights.util.NetworkUtils;

import org.json.JSONException;

public class MostPopularLoader extends McKBaseLoader<ArticleStubResults> {

	private static final String TAG = MostPopularLoader.class.getSimpleName();
	/**
	 * Both values come from the constructor and also decide which responses processResponse caches
	 * for offline use.
	 */
	private int mResultsPerPage;
	private boolean mExcludeHome;
	private static final String CACHED_JSON = "cachedJSONMostPop";

	public MostPopularLoader(Context context, int resultsPerPage, boolean excludeHome, boolean forceDownload, MeldaBexApp app) {
		super(context);
		mExcludeHome = excludeHome;
		mResultsPerPage = resultsPerPage;
		FeedConfig config = FeedConfig.getInstance(app);
		// Without a usable feed configuration the loader delivers null at once and no data handler
		// is set.
		if (config == null || !config.hasConfig()) {
			deliverResult(null);
		} else {
			String url = config.getUrlForVersion("mostPopularURL", FeedConfig.ApiVersion.V5);
			StringBuilder builder = new StringBuilder();
			// Parameters are appended with an ampersand, which assumes the configured URL already
			// has a query. With 4 results and home excluded this gives the base URL followed by
			// &resultsPerPage=4&excludeHome=1&displayType=2.
			builder.append(url).append("&resultsPerPage=").append(mResultsPerPage);
			if (mExcludeHome) {
				builder.append("&excludeHome=1");
			}
			builder.append("&displayType=2");
			url = builder.toString();
			
			ResultsDataHandler dataHandler = new ResultsDataHandler();
			MeldaBexRequest articlesRequest = getMostPopularRequest(getContext(), url, forceDownload);
			dataHandler.setRequest(articlesRequest);
			setDataHandler(dataHandler);
		}
	}

	public MeldaBexRequest getMostPopularRequest(Context context, String url, boolean forceDownload) {
		Log.debug(TAG, "Requested URL: " + url);
		// cache for five minutes
		setSetCacheAge(DEFAULT_CACHE_LIFETIME);
		// Cache age and the force flag are set on the loader before the request is built.
		setForceDownload(forceDownload);

		if (UserManager.getInstance().getUser(context) != null) {
			return RequestFactory.createWithHeaders(url, UserManager.getInstance().getUserTokenHeader(context));
		} else {
			return RequestFactory.create(url);
		}
	}

	public final class ResultsDataHandler extends McKPojoLoaderDataHandler<ArticleStubResults> {
		/**
		 * Holds the last parsed result from either the offline copy or the network, and
		 * getResultData returns it as is.
		 */
		ArticleStubResults mResults = null;

		@Override
		public ArticleStubResults cloneData(ArticleStubResults data) throws CloneNotSupportedException {
			if (data == null) {
				return null;
			} else {
				return data.clone();
			}
		}

		@Override
		public ArticleStubResults createNullData() {
			return new ArticleStubResults();
		}

		@Override
		public ArticleStubResults getResultData() {
			return mResults;
		}

		@Override
		public boolean isCacheOk(Context context) {
			String cachedHomePage = getCachedForOffline();
			// True only when the network is unavailable and an offline copy with text exists;
			// while online this returns false.
			return !NetworkUtils.isNetworkAvailable(MostPopularLoader.this.getContext()) && !TextUtils.isEmpty(cachedHomePage);
		}

		@Override
		public boolean loadCachedResultData(Context context) {
			String cachedHomePage = getCachedForOffline();
			// Returns false for a missing or unparsable copy, leaving mResults unchanged.
			if (cachedHomePage != null) {
				try {
					mResults = ArticleStubResults.fromJson(cachedHomePage);
					return true;
				} catch (JSONException e) {
					Log.verbose(TAG, "could not parse cached home page list ", e);
				}
			}
			return false;
		}

		@Override
		public boolean processResponse(Context context) {
			// Parses only after the base handler accepts the response and the result code is
			// SUCCESS. Any other case, or a parse error, returns false and leaves mResults as it
			// was.
			if (super.processResponse(context) == true) {
				BodyResponseWrapper mostPopularWrapper = getResponse();
				if (mostPopularWrapper != null && mostPopularWrapper.getResultCode() == ResultCode.SUCCESS) {
					String response = mostPopularWrapper.getBody();
					try {
						mResults = ArticleStubResults.fromJson(response);
						// only the home page request (four results, home excluded) is kept for offline use
						if (mResultsPerPage == 4 && mExcludeHome) {
							cacheForOffline(response);
						}
						return true;
					} catch (JSONException e) {
						Log.verbose(TAG, "could not parse home page list ", e);
					}
				}
			}
			return false;
		}
	}

	private String getCachedForOffline() {
		return getContext().getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE).getString(CACHED_JSON, null);
	}

	private void cacheForOffline(String jsonContent) {
		// commit writes synchronously, unlike the apply used by HomePage. This key lives in the
		// same preferences file that HomePage.clearCache empties.
		getContext().getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE).edit()
				.putString(CACHED_JSON, jsonContent).commit();
	}

}
