/*
 * Turns the server's home page JSON into featured, topic, most popular and other article stub
 * lists, and keeps the raw JSON so the page can be cached and rebuilt. A parser is chosen by
 * category: parseHomePage takes a flag, while retrieveFromCache picks one by whether a user is
 * signed in. Both parsers fill a fresh HomePage through the add and set methods, and
 * mostPopularFromJson then fills the most popular list of an already parsed page. saveToCache
 * stores only the raw strings in shared preferences, so every read of the cache parses the JSON
 * again. getFullArticleStubList merges the lists in a fixed order for callers that need all stubs.
 */
package com.meldabex.insights.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.util.Log;
import com.meldabex.insights.video.modal.VideoDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePage {
	public static final String TAG = HomePage.class.getSimpleName();
	/**
	 * Shared preferences key under which saveToCache stores a JSON object holding the raw home and
	 * most popular strings under KEY_HOME and KEY_MOST_POP.
	 */
	private static final String CACHED_HOME_JSON = "cachedHomePage";
	/**
	 * Template names that mark the featured page: catIIHomeFromJson looks for
	 * TEMPLATE_FEATURED_CAT_2_3 and catIHomeFromJson for TEMPLATE_FEATURED_CAT_1. Any other
	 * template sends that page's stubs to mArticleStubList.
	 */
	public static final String TEMPLATE_FEATURED_CAT_2_3 = "featured-curated-h1";
	public static final String TEMPLATE_FEATURED_CAT_1 = "featured-h1";

	public static final String FIELD_RESPONSE = "response";
	public static final String FIELD_PAGES = "pages";
	public static final String FIELD_ITEMS = "items";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_TYPE = "type";
	private static final String KEY_HOME = "home";
	private static final String KEY_MOST_POP = "mostPop";
	/**
	 * Stubs from pages that are not the featured page, in page order; getArticleStubList returns
	 * this list itself, so callers share it.
	 */
	private ArrayList<ArticleStub> mArticleStubList = new ArrayList<ArticleStub>();
	private ArrayList<ArticleStub> mTopicsOfYourInterest = new ArrayList<ArticleStub>();
	private ArrayList<ArticleStub> mMostPopular = new ArrayList<ArticleStub>();
	private ArticleStub mFeaturedArticle;
	/**
	 * Raw JSON is set only after a full successful parse; saveToCache persists these strings, not
	 * the parsed lists.
	 */
	private String mRawHomeJson;
	private String mRawMostPopularJson;
    private VideoDetail[] videoDetailArray;

	/**
	 * Parses a category I home page: the first article of the featured page becomes the featured article,
	 * the remaining ones of that page become topics of your interest.
	 * @param jsonResponse
	 *            Raw Json sent from server
	 * @return HomePage
	 */
	private static synchronized HomePage catIHomeFromJson(String jsonResponse) {
		Log.debug(TAG, "catIHomeFromJson()");
		HomePage homePage = new HomePage();
		try {
			// Expects an object of the form response, then pages as an array; a missing level
			// throws JSONException, and the catch below then discards the whole page.
			JSONArray articleArray = new JSONObject(jsonResponse).getJSONObject(FIELD_RESPONSE).getJSONArray(FIELD_PAGES);
			for (int pageNum = 0; pageNum < articleArray.length(); pageNum++) {
				Page pageOfArticles = Page.fromDocument(articleArray.getJSONObject(pageNum));
				List<ArticleStub> articles = pageOfArticles.getArticleStubList();
				Log.debug(TAG,"Article Array Size STUB - "+articles.size());
				if (TEMPLATE_FEATURED_CAT_1.equals(pageOfArticles.getTemplate())) {
					if (articles.size() > 0) {
						// remove, not get, so the featured stub leaves the page's list and is not
						// also shown as a topic. With three stubs on a featured page, one becomes
						// featured and two become topics. If more than one page has this template,
						// the last one takes the featured slot while topics keep adding up.
						ArticleStub featuredArticle = articles.remove(0);
						featuredArticle.setPreferredDisplayTemplateType(ArticleDisplayTemplate.Type.FEATURED);
						homePage.setFeaturedArticle(featuredArticle);
						for (ArticleStub stub : articles) {
							stub.setPreferredDisplayTemplateType(ArticleDisplayTemplate.Type.YOUR_TOPICS);
						}
						homePage.addTopicsOfYourInterest(articles);
					}
				} else {
					homePage.addArticles(articles);
				}

			}
			// Set only after every page parsed, so a HomePage built here holds raw JSON only if
			// the whole response was read.
			homePage.setRawHomeJson(jsonResponse);
		} catch (JSONException e) {
			// A parse error anywhere returns null rather than a partly filled page, so callers
			// must check for null.
			homePage = null;
			Log.verbose(TAG, "could not parse home page list ", e);
		}
		return homePage;
	}

    /**
     * Parses a category II home page: a featured article followed by
     * the sections holding topics of your interest.
     * @param jsonResponse
     *            Raw Json sent from server
     * @return HomePage
     */
    private static synchronized HomePage catIIHomeFromJson(String jsonResponse) {
	    Log.debug(TAG, "catIIHomeFromJson()");
        HomePage homePage = new HomePage();
        try {
            JSONArray articleArray = new JSONObject(jsonResponse).getJSONObject(FIELD_RESPONSE).getJSONArray(FIELD_PAGES);
            for (int pageNum = 0; pageNum < articleArray.length(); pageNum++) {
                JSONObject documentObj = articleArray.getJSONObject(pageNum);
                Page pageOfArticles = Page.fromDocument(documentObj);
                List<ArticleStub> articles = pageOfArticles.getArticleStubList();
                // Unlike category I, topics here come from this page's section items below, not
                // from its stub list. Both parsers are static synchronized, so they lock on
                // HomePage.class and cannot run at the same time.
                if (TEMPLATE_FEATURED_CAT_2_3.equals(pageOfArticles.getTemplate())) {
                    if (articles.size() > 0) {
                        // get, not remove: the featured stub stays in the page list, but that list
                        // is not added anywhere on this branch, so the stub appears only as
                        // featured.
                        ArticleStub featuredArticle = articles.get(0);
                        featuredArticle.setPreferredDisplayTemplateType(ArticleDisplayTemplate.Type.FEATURED);
                        homePage.setFeaturedArticle(featuredArticle);
                    }
                    // optJSONArray gives null when items is missing or not an array, so a featured
                    // page without items yields a featured article and no topics.
                    JSONArray itemsArray = documentObj.optJSONArray(FIELD_ITEMS);
                    if (itemsArray != null) {
                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject itemObj = itemsArray.getJSONObject(i);
                            String type = itemObj.optString(FIELD_TYPE);
                            String title = itemObj.optString(FIELD_TITLE);
                            if (type != null && title != null) {
                                // The type is compared case-insensitively with ItemType.SECTION,
                                // and items of any other type are skipped. Each section item is
                                // parsed as its own page, and all its stubs join the topics list
                                // in item order.
                                if (ItemType.SECTION.toString().toLowerCase().equals(type.toLowerCase())) {
                                    Page section = Page.fromDocument(itemObj);
                                    List<ArticleStub> sectionStubList = section.getArticleStubList();
                                    for (ArticleStub stub : sectionStubList) {
                                        stub.setPreferredDisplayTemplateType(ArticleDisplayTemplate.Type.YOUR_TOPICS);
                                    }
                                    homePage.addTopicsOfYourInterest(sectionStubList);
                                }
                            }
                        }
                    }
                } else {
                    homePage.addArticles(articles);
                }

            }
            homePage.setRawHomeJson(jsonResponse);
        } catch (JSONException e) {
            homePage = null;
            Log.warn(TAG, "could not parse home page list " + e.getLocalizedMessage());
        }
        return homePage;
    }


	public void setRawHomeJson(String jsonResponse) {
		mRawHomeJson = jsonResponse;
	}

	public void setRawMostPopularJson(String jsonResponse) {
		mRawMostPopularJson = jsonResponse;
	}

    /**
     * Remove all saved values
     *
     * @param context
     */
    public static void clearCache(Context context) {
        // Clears the whole preferences file, not just this class's key. This also drops the
        // offline most popular copy that MostPopularLoader keeps in the same file.
        context.getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE).edit().clear().apply();
    }

	/**
	 * Keeps the id of each ARTICLE or BLOG stub and skips every other type. Order follows the
	 * input, duplicates are kept, and a null or empty list gives an empty result.
	 */
	private ArrayList<String> getIdsForList(List<ArticleStub> stubs) {
		ArrayList<String> ids = new ArrayList<String>();
		if (stubs != null && stubs.size() > 0) {
			for (ArticleStub stub : stubs) {
				if (stub.getType() == ItemType.ARTICLE || stub.getType() == ItemType.BLOG) {
					ids.add(stub.getString("id"));
				}
			}
		}
		return ids;
	}

	/**
	 * Uses the same filter as getIdsForList but keeps the stubs themselves.
	 */
	private ArrayList<ArticleStub> getStubsForList(List<ArticleStub> stubs) {
		ArrayList<ArticleStub> articles = new ArrayList<ArticleStub>();
		if (stubs != null && stubs.size() > 0) {
			for (ArticleStub stub : stubs) {
				if (stub.getType() == ItemType.ARTICLE || stub.getType() == ItemType.BLOG) {
					articles.add(stub);
				}
			}
		}
		return articles;
	}

	/**
	 * Ids come from getFullArticleStubList, so they follow the order featured, topics, most
	 * popular, then other articles.
	 */
	public ArrayList<String> getArticleIds() {
		ArrayList<String> articleIds = new ArrayList<String>();
		articleIds.addAll(getIdsForList(getFullArticleStubList()));
		return articleIds;
	}

	/**
	 * Returns a new list holding every stub of getFullArticleStubList with no type filter, so
	 * non-article items are included.
	 */
	public ArrayList<ArticleStub> getArticleStubs() {
		ArrayList<ArticleStub> articles = new ArrayList<ArticleStub>();
		articles.addAll(getFullArticleStubList());
		return articles;
	}

	public void addTopicsOfYourInterest(List<ArticleStub> stubs) {
            mTopicsOfYourInterest.addAll(stubs);
	}


    public void addArticles(List<ArticleStub> articles) {
        mArticleStubList.addAll(articles);
    }

    public void addMostPopular(ArticleStub stub) {
            mMostPopular.add(stub);
    }

	public void addMostPopularList(List<ArticleStub> stubs) {
		mMostPopular.addAll(stubs);
	}

    /**
     * These getters return the live lists, not copies, so changes a caller makes affect this page.
     */
    public ArrayList<ArticleStub> getTopicsOfYourInterest() {
        return mTopicsOfYourInterest;
    }



	public ArrayList<ArticleStub> getArticleStubList() {
		return mArticleStubList;
	}

	public ArrayList<ArticleStub> getMostPopular() {
		return mMostPopular;
	}

	public String getRawHomeJson() {
		return mRawHomeJson;
	}

	public String getRawMostPopularJson() {
		return mRawMostPopularJson;
	}

	/**
	 * Returns null when nothing is cached, when the stored wrapper is not valid JSON, or when the
	 * chosen parser fails. The parser is chosen by the sign-in state at read time, not at save
	 * time, so the same cache can be parsed either way.
	 */
	public static HomePage retrieveFromCache(SharedPreferences prefs) {
		String jsonCache = prefs.getString(CACHED_HOME_JSON, null);
		HomePage homePage = null;
		if (jsonCache == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonCache);
			String home = jsonObject.optString(KEY_HOME);
			// optString does not throw on a missing key, so only a malformed wrapper reaches the
			// catch below.
			String mostPop = jsonObject.optString(KEY_MOST_POP);

            if (UserManager.getInstance().getUser(MeldaBexApp.getAppContext()) !=null) {
                // a signed-in user gets the category II home page without most popular
                homePage = catIIHomeFromJson(home);
            } else {
                homePage = catIHomeFromJson(home);
                // If catIHomeFromJson returned null, mostPopularFromJson fails on the null page
                // and catches the NullPointerException itself, so null is still returned.
                mostPopularFromJson(homePage,mostPop);
            }

		} catch (JSONException e) {
			Log.verbose(TAG, "Could not create json cache object.");
		}
		return homePage;
	}

	public static HomePage retrieveFromCache(Context context) {
		Log.debug(TAG, "retrieveFromCache()");
        return retrieveFromCache(context.getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE));
	}

	/**
	 * Appends to the existing most popular list rather than replacing it, so calling this twice on
	 * one page doubles the entries. Each stub gets the localized most popular section title and
	 * the INTERACTIVE template. The raw JSON is kept only after every stub was added; a
	 * JSONException or NullPointerException is logged, and the page keeps whatever was added
	 * before the failure.
	 */
	public static void mostPopularFromJson(HomePage homePage, String rawJson) {
		Log.debug(TAG, "mostPopularFromJson()");
		try {
			ArticleStubResults articleStubResults = ArticleStubResults.fromJson(rawJson);
			List<ArticleStub> mostPopStubs = articleStubResults.getArticleStubList();
			for (ArticleStub stub : mostPopStubs) {
				stub.setInteractiveSectionTitle(MeldaBexApp.getAppContext().getResources().getString(R.string.most_popular));
				stub.setPreferredDisplayTemplateType(ArticleDisplayTemplate.Type.INTERACTIVE);
				homePage.addMostPopular(stub);
			}
			homePage.setRawMostPopularJson(rawJson);
		} catch (JSONException | NullPointerException e) {
			Log.warn(TAG, "could not parse home page list " + e.getLocalizedMessage());
		}
	}

	public static HomePage parseHomePage(String rawJson, boolean isCatI) {
		Log.debug(TAG, "parseHomePage()");
        return isCatI ? catIHomeFromJson(rawJson) : catIIHomeFromJson(rawJson);
	}

	public ArticleStub getFeaturedArticle() {
		return mFeaturedArticle;
	}

	public void setFeaturedArticle(ArticleStub featuredArticle) {
		mFeaturedArticle = featuredArticle;
	}

	/**
	 * Saves this HomePage to it's default SharePreferences.
	 *
	 * @param context
	 */
	public void saveToCache(Context context) {
		Log.debug(TAG, "saveToCache()");
        saveToCache(context.getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE));
	}

	/**
	 * Persists only the raw strings, so stubs added through the add methods and video details set
	 * without raw JSON are not restored by retrieveFromCache. The most popular key is omitted when
	 * no most popular JSON was parsed, and apply writes to disk in the background.
	 */
	public void saveToCache(SharedPreferences prefs) {
		try {
			JSONObject obj = new JSONObject();
			obj.put(KEY_HOME, mRawHomeJson);
			if (mRawMostPopularJson != null) {
				obj.put(KEY_MOST_POP, mRawMostPopularJson);
			}
			prefs.edit().putString(CACHED_HOME_JSON, obj.toString()).apply();
		} catch (JSONException e) {
			Log.verbose(TAG, "Could not create json cache object.");
		}
	}

	/**
	 * @return A copy of this HomePage's articles combined with most popular stubs.
	 */
	public ArrayList<ArticleStub> getFullArticleStubList() {
		// Order is featured (only if set), topics, most popular, then other articles. Stubs are
		// not deduplicated, and although the list is new, the stubs in it are shared with this
		// page.
		Log.debug(TAG, "getFullArticleStubList()");
		ArrayList<ArticleStub> allArticlesAndMostPopular = new ArrayList<ArticleStub>();
        if (getFeaturedArticle() != null) allArticlesAndMostPopular.add(getFeaturedArticle());
        Log.debug(TAG, "Articles Numbers After Featured- " + allArticlesAndMostPopular.size());
        allArticlesAndMostPopular.addAll(getTopicsOfYourInterest());
        Log.debug(TAG, "Articles Numbers after Your Topics - " + allArticlesAndMostPopular.size());
        allArticlesAndMostPopular.addAll(getMostPopular());
        Log.debug(TAG, "Articles Numbers After Most Popular - " + allArticlesAndMostPopular.size());
        allArticlesAndMostPopular.addAll(getArticleStubList());
        Log.debug(TAG, "Articles Numbers Article Stubs - " + allArticlesAndMostPopular.size());
		return allArticlesAndMostPopular;
	}

    public void setVideoDetail(VideoDetail[] videoDetails) {
        this.videoDetailArray = videoDetails;
    }

    public VideoDetail[] getVideoDetail() {
        return videoDetailArray;
    }

    public static void getVideoListFromJson(HomePage homePage,JsonObject rawJson){
        // Reads the videos array under response with Gson and replaces any earlier video details.
        // Nothing here catches errors, so input Gson cannot map throws to the caller.
        JsonElement videoElement = rawJson.getAsJsonObject(FIELD_RESPONSE).get("videos");
        Gson videoGson=new Gson();
        VideoDetail[] videoDetails = videoGson.fromJson(videoElement, VideoDetail[].class);
        homePage.setVideoDetail(videoDetails);
    }

}
