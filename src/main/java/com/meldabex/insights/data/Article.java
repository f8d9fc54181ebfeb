/*
 * Models one article parsed from JSON, keeping scalar fields in three keyed maps (strings,
 * integers, booleans) and richer content in typed lists and maps. fromJson unwraps a success
 * envelope and passes the "response" object to fromDocument, which visits every key once and
 * routes it to the matching map or list parser. Most list parsers catch a JSONException for a
 * value of the wrong type, log it and go on to the next key. Accessors read these maps and lists,
 * while bios, podcasts and sidebars are parsed again on each call from the JSON text stored under
 * their key. Share helpers build messages, subjects and thumbnail URLs from the title, description
 * and URL plus templates and sizes supplied by a ResourceProvider.
 */
package com.meldabex.insights.data;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.meldabex.insights.R;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.tools.StringUtils;
import com.meldabex.insights.util.ImageUtil;
import com.meldabex.insights.util.Log;
import com.meldabex.shareproviders.ShareableI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article implements Serializable, ShareableI {

	/**
	 * Fixes the serialized form so instances written earlier can still be read back; changing it
	 * makes those stored instances fail to deserialize.
	 */
	private static final long serialVersionUID = -6405404984129272014L;

	private static final String TAG = Article.class.getSimpleName();

	/**
	 * These values are the JSON keys of the article document. Lookups are case-sensitive, so each
	 * constant must match the server's spelling exactly. FIELD_CONTENT_TYPE is read from download
	 * items, not from the article itself.
	 */
	public static final String FIELD_ID = "id";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_CONTENT_TYPE = "contentType";
	public static final String FIELD_POST_TYPE = "postType";
	public static final String FIELD_AUTHORS = "authors";
	public static final String FIELD_AUTHORS_BYLINE = "authorsByline";
	public static final String FIELD_SOURCE = "source";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_SHORT_DESC = "shortDescription";
	public static final String FIELD_IMAGES = "images";
	public static final String FIELD_DATE = "displayDate";
	public static final String FIELD_BODY = "body";
	public static final String FIELD_PUBLISH_DATE = "publishDate";
	public static final String FIELD_BIOBOXES = "bioboxes";
	public static final String FIELD_VIDEOS = "videos";
	public static final String FIELD_DOWNLOADS = "downloads";
	public static final String FIELD_EXCLUSIVE = "isExclusive";
	public static final String FIELD_URL = "url";
	public static final String FIELD_SIDEBARS = "sideBars";
	public static final String FIELD_ISSUE_MONTH = "issueMonth";
	public static final String FIELD_ISSUE_YEAR = "issueYear";
	public static final String FIELD_ALT_SOURCE = "altSource";
	public static final String FIELD_PODCASTS = "podcasts";
	public static final String FIELD_EXHIBITS = "exhibits";
	public static final String FIELD_CEROS_INTERACTIVES = "cerosInteractives";
	public static final String FIELD_INTERACTIVES = "interactives";
	public static final String FIELD_PINNED = "pinned";
	public static final String FIELD_RELATED_ARTICLE = "relatedArticles";
	public static final String FIELD_TAGS = "tags";
	public static final String FIELD_PUBLISHED_BY = "publishedByText";
	public static final String FIELD_LEGACY_ID = "legacyId";
	public static final String FIELD_PROMOTION = "promotion";
	public static final String FIELD_PULLQUOTES = "pullQuotes";
	public static final String FIELD_SORT = "sort";
	public static final String FIELD_FULLBLEED_PHOTOS = "fullBleedPhotos";
	public static final String FIELD_SHOW_SOURCE = "showSource";
	public static final String FIELD_SECTION_HEADER = "sectionHeaders";
	/**
	 * Keeps its capital first letter because JSON keys match case-sensitively; a lowercase
	 * spelling would never match.
	 */
	public static final String FIELD_ACCESSIBILITY_DESCRIPTION = "AccessibilityDescription";
	public static final String FIELD_CEROS_FULL_PAGE = "isFullPageCerosInteractive";
	public static final String FIELD_STATEMENT_DISRUPTORS = "statementDisruptors";
	public static final String FIELD_SOCIAL_SHARE = "socialShare";
	public static final String FIELD_EXHIBITS_CAROUSALS = "exhibitCarousels";

	/**
	 * Listed in none of the known-field sets; fromDocument parses it into an ArticleHero object
	 * instead of storing text.
	 */
	private static final String FIELD_ARTICLE_HERO = "articleHero";

	/**
	 * These sets decide how fromDocument stores a key. A key in no set is kept only if a dedicated
	 * branch parses it. A key in the string set that also has a list branch (exhibits, videos,
	 * tags and others) is stored twice: once as raw text and once as a parsed list.
	 */
	private static final HashSet<String> sKnownStringFields;
	private static final HashSet<String> sKnownIntegerFields;
	private static final HashSet<String> sKnownBooleanFields;

	static {
		// Many of these keys hold arrays or objects. getString returns their JSON text, which
		// later accessors such as getBios and getSidebarList parse again.
		sKnownStringFields = new HashSet<>();
		sKnownStringFields.add(FIELD_ID);
		sKnownStringFields.add(FIELD_TITLE);
		sKnownStringFields.add(FIELD_AUTHORS);
		sKnownStringFields.add(FIELD_SOURCE);
		sKnownStringFields.add(FIELD_DESCRIPTION);
		sKnownStringFields.add(FIELD_SHORT_DESC);
		sKnownStringFields.add(FIELD_IMAGES);
		sKnownStringFields.add(FIELD_DATE);
		sKnownStringFields.add(FIELD_BODY);
		sKnownStringFields.add(FIELD_PUBLISH_DATE);
		sKnownStringFields.add(FIELD_BIOBOXES);
		sKnownStringFields.add(FIELD_VIDEOS);
		sKnownStringFields.add(FIELD_DOWNLOADS);
		sKnownStringFields.add(FIELD_URL);
		sKnownStringFields.add(FIELD_SIDEBARS);
		sKnownStringFields.add(FIELD_ALT_SOURCE);
		sKnownStringFields.add(FIELD_PODCASTS);
		sKnownStringFields.add(FIELD_EXHIBITS);
		sKnownStringFields.add(FIELD_CEROS_INTERACTIVES);
		sKnownStringFields.add(FIELD_INTERACTIVES);
		sKnownStringFields.add(FIELD_PINNED);
		sKnownStringFields.add(FIELD_RELATED_ARTICLE);
		sKnownStringFields.add(FIELD_TAGS);
		sKnownStringFields.add(FIELD_PUBLISHED_BY);
		sKnownStringFields.add(FIELD_LEGACY_ID);
		sKnownStringFields.add(FIELD_PROMOTION);
		sKnownStringFields.add(FIELD_PULLQUOTES);
		sKnownStringFields.add(FIELD_SECTION_HEADER);
		sKnownStringFields.add(FIELD_STATEMENT_DISRUPTORS);
		sKnownStringFields.add(FIELD_FULLBLEED_PHOTOS);
		sKnownStringFields.add(FIELD_ACCESSIBILITY_DESCRIPTION);
		sKnownStringFields.add(FIELD_AUTHORS_BYLINE);
		sKnownStringFields.add(FIELD_EXHIBITS_CAROUSALS);
		sKnownStringFields.add(FIELD_POST_TYPE);

		// Read with getInt, which also accepts numeric strings. A non-numeric value throws a
		// JSONException that fromDocument does not catch.
		sKnownIntegerFields = new HashSet<>();
		sKnownIntegerFields.add(FIELD_ISSUE_MONTH);
		sKnownIntegerFields.add(FIELD_ISSUE_YEAR);

		// Read with getBoolean, which accepts true/false or the strings "true"/"false"; any other
		// value throws out of fromDocument.
		sKnownBooleanFields = new HashSet<>();
		sKnownBooleanFields.add(FIELD_EXCLUSIVE);
		sKnownBooleanFields.add(FIELD_CEROS_FULL_PAGE);
		sKnownBooleanFields.add(FIELD_SHOW_SOURCE);
	}

	/**
	 * Filled only through the put methods. A missing key reads back as null for strings, false for
	 * booleans, and a NullPointerException for integers.
	 */
	private HashMap<String, Integer> mIntegerValues = new HashMap<>();
	private HashMap<String, String> mStringValues = new HashMap<>();
	private HashMap<String, Boolean> mBooleanValues = new HashMap<>();

	/**
	 * Starts empty and is replaced after the key loop when the document has an images key.
	 */
	private ImageList mImageList = new ImageList();
	private ArticleHero articleHero;
	private ArrayList<ArticleStub> mRelatedArticleList = new ArrayList<>();
	private ArrayList<Exhibit> mExhibitList = new ArrayList<>();
	private ArrayList<FullBleedPhoto> mFullBleedPhotoList = new ArrayList<>();
	private ArrayList<PullQuotes> mPullQuotesList = new ArrayList<>();
	private ArrayList<SectionHeader> mSectionHeadersList = new ArrayList<>();
	private ArrayList<StatementDisruptor> mStatementDisruptorsList = new ArrayList<>();
	private ArrayList<CerosInteractive> mCerosInteractives = new ArrayList<>();
	private ArrayList<Interactive> mInteractiveList = new ArrayList<>();
	private ArrayList<Video> mVideoList = new ArrayList<>();
	/**
	 * Never filled by parsing; entries arrive only through addBrightcoveVideo, keyed by video id.
	 */
	private HashMap<String, BrightcoveVideo> mBrightcoveVideoMap = new HashMap<>();
	private ArrayList<Tag> mTagList = new ArrayList<>();
	private ArrayList<Download> mPdfList = new ArrayList<>();
	private ArrayList<ExhibitCarousal> mExhibitCarousalList = new ArrayList<>();
	/**
	 * Keys are stored exactly as they appear in the socialShare object. getShortMessage looks them
	 * up lowercased, so a key with uppercase letters is never found.
	 */
	private HashMap<String, String> socialShareValues = new HashMap<>();

	/**
	 * Only downloads whose contentType equals this string exactly are kept. For example,
	 * "application/PDF" is dropped.
	 */
	private static final String PDF_CONTENT_TYPE = "application/pdf";

	/**
	 * Returns null when "success" is false. A missing or non-boolean "success", or a missing
	 * "response" object, throws JSONException to the caller.
	 */
	public static Article fromJson(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		if (object.getBoolean("success")) {
			return fromDocument(object.getJSONObject("response"));
		}
		return null;
	}

	/**
	 * Changes the caller's JSONObject by adding isFullPageCerosInteractive=false when it is
	 * absent, so the key is always stored in the boolean map.
	 */
	public static Article fromDocument(JSONObject obj) throws JSONException {
		final Article article = new Article();
		if (!obj.has(FIELD_CEROS_FULL_PAGE)) {
			obj.put(FIELD_CEROS_FULL_PAGE, false);
		}
		// The put above guarantees at least one key, so names(), which returns null for an empty
		// object, is never null here.
		final JSONArray keys = obj.names();
		// The branches below are independent ifs, not else-ifs, so one key can be stored as text
		// and also parsed into a list.
		for (int i = 0; i < keys.length(); i++) {
			final String key = keys.getString(i);
			if (sKnownStringFields.contains(key)) {
				// Stores the trimmed text; for an array or object value this is its JSON text, and
				// a JSON null becomes the text "null".
				String value = obj.getString(key);
				if (value != null) {
					value = value.trim();
				}
				article.putString(key, value);
			}
			if (sKnownIntegerFields.contains(key)) {
				article.putInteger(key, obj.getInt(key));
			}
			if (sKnownBooleanFields.contains(key)) {
				article.putBoolean(key, obj.getBoolean(key));
			}
			// Unlike the other list branches, this one has no catch, so a value that is not an
			// array of objects throws out of fromDocument. The default list is replaced only when
			// the array has items.
			if (FIELD_RELATED_ARTICLE.equals(key)) {
				JSONArray relatedArticleArray = obj.getJSONArray(key);
				JSONObject item;
				if (relatedArticleArray != null && relatedArticleArray.length() > 0) {
					article.mRelatedArticleList = new ArrayList<>();
					for (int j = 0; j < relatedArticleArray.length(); j++) {
						item = relatedArticleArray.getJSONObject(j);
						final ArticleStub relatedArticle = ArticleStub.fromDocument(item);
						article.mRelatedArticleList.add(relatedArticle);
					}
				}
			}
			// Each item goes through Gson. The list is sorted by asset id only after every item is
			// added. If a JSONException hits mid-array, the items already added stay in the list
			// unsorted. Only JSONException is caught here; Gson's JsonSyntaxException is a
			// RuntimeException and is not caught.
			try {
				if (FIELD_EXHIBITS.equals(key)) {
					JSONArray exhibitArray = obj.getJSONArray(key);
					JSONObject item;					   // Its value is a table, try to go through it
					if (exhibitArray != null && exhibitArray.length() > 0) {
						for (int j = 0; j < exhibitArray.length(); j++) {
							item = exhibitArray.getJSONObject(j);
							final Exhibit exhibit = new Gson().fromJson(item.toString(), Exhibit.class);
							article.mExhibitList.add(exhibit);
						}
						Exhibit.sortExhibitsByAssetId(article.mExhibitList);
					}
				}
			} catch (JSONException e) {
				// This is a non-error -- an array was expected for the value
				// that is associated with key.
				// But it is of another type. Don't do anything and continue to
				// the next key.
				Log.debug(TAG, "No exhibits");
			}
			// Each helper checks the key itself and does nothing for any other key, so calling
			// both on every key is harmless.
			createExhibitCarouselList(article, obj, key);
			createStatementDisruptorsList(article, obj, key);
			// Items are parsed by CerosInteractive.fromDocument and appended in array order, with
			// no sorting.
			try {
				if (FIELD_CEROS_INTERACTIVES.equals(key)) {
					JSONArray cerosInteractivesArray = obj.getJSONArray(key);
					JSONObject item;					   // Its value is a table, try to go through it
					if (cerosInteractivesArray != null && cerosInteractivesArray.length() > 0) {
						for (int j = 0; j < cerosInteractivesArray.length(); j++) {
							item = cerosInteractivesArray.getJSONObject(j);
							final CerosInteractive cerosObj = CerosInteractive.fromDocument(item);
							article.mCerosInteractives.add(cerosObj);
						}
					}
				}
			} catch (JSONException e) {
				// This is a non-error -- an array was expected for the value
				// that is associated with key.
				// But it is of another type. Don't do anything and continue to
				// the next key.
				Log.debug(TAG, "No Ceros Interactives");
			}

			// Items are parsed by Interactive.fromDocument and appended in array order. An item
			// that is not an object ends the branch and keeps the items added so far.
			try {
				if (FIELD_INTERACTIVES.equals(key)) {
					JSONArray interactivesArray = obj.getJSONArray(key);
					JSONObject item;					   // Its value is a table, try to go through it
					if (interactivesArray != null && interactivesArray.length() > 0) {
						for (int j = 0; j < interactivesArray.length(); j++) {
							item = interactivesArray.getJSONObject(j);
							final Interactive webObj = Interactive.fromDocument(item);
							article.mInteractiveList.add(webObj);
						}
					}
				}
			} catch (JSONException e) {
				// This is a non-error -- an array was expected for the value
				// that is associated with key.
				// But it is of another type. Don't do anything and continue to
				// the next key.
				Log.debug(TAG, "No interactives");
			}

			// Each item is turned back into JSON text and mapped by Gson. getDownloadableVideos
			// later filters this list by isDownloadable.
			try {
				if (FIELD_VIDEOS.equals(key)) {
					JSONArray videoArray = obj.getJSONArray(key);
					JSONObject item;					   // Its value is a table, try to go through it
					if (videoArray != null && videoArray.length() > 0) {
						for (int j = 0; j < videoArray.length(); j++) {
							item = videoArray.getJSONObject(j);
							final Video vObj = new Gson().fromJson(item.toString(), Video.class);
							article.mVideoList.add(vObj);
						}
					}
				}
			} catch (JSONException e) {
				// This is a non-error -- an array was expected for the value
				// that is associated with key.
				// But it is of another type. Don't do anything and continue to
				// the next key.
				Log.debug(TAG, "No videos");
			}

			// Items are parsed by Tag.fromDocument in array order. setTagList can later replace
			// the whole list.
			try {
				if (FIELD_TAGS.equals(key)) {
					JSONArray tagArray = obj.getJSONArray(key);
					JSONObject item;					   // Its value is a table, try to go through it
					if (tagArray != null && tagArray.length() > 0) {
						for (int j = 0; j < tagArray.length(); j++) {
							item = tagArray.getJSONObject(j);
							final Tag tObj = Tag.fromDocument(item);
							article.mTagList.add(tObj);
						}
					}
				}
			} catch (JSONException e) {
				// This is a non-error -- an array was expected for the value
				// that is associated with key.
				// But it is of another type. Don't do anything and continue to
				// the next key.
				Log.debug(TAG, "No tags");
			}
			// Gson maps each object into a PullQuotes object, appended in array order.
			try {
				if (FIELD_PULLQUOTES.equals(key)) {
					JSONArray pullquoteArray = obj.getJSONArray(key);
					JSONObject item;					   // Its value is a table, try to go through it
					if (pullquoteArray != null && pullquoteArray.length() > 0) {
						for (int j = 0; j < pullquoteArray.length(); j++) {
							item = pullquoteArray.getJSONObject(j);
							final PullQuotes pullquote = new Gson().fromJson(item.toString(), PullQuotes.class);
							article.mPullQuotesList.add(pullquote);
						}
					}
				}
			} catch (JSONException e) {
				// This is a non-error -- an array was expected for the value
				// that is associated with key.
				// But it is of another type. Don't do anything and continue to
				// the next key.
				Log.debug(TAG, "No PullQuotes");
			}
			// Uses getString(j) instead of getJSONObject, so each element's JSON text goes
			// straight to Gson with no check that it is an object.
			try {
				if (FIELD_FULLBLEED_PHOTOS.equals(key)) {
					JSONArray fullBleedArray = obj.getJSONArray(key);
					if (fullBleedArray != null && fullBleedArray.length() > 0) {
						for (int j = 0; j < fullBleedArray.length(); j++) {
							final FullBleedPhoto fullbleedphoto = new Gson().fromJson(fullBleedArray.getString(j), FullBleedPhoto.class);
							article.mFullBleedPhotoList.add(fullbleedphoto);
						}
					}
				}
			} catch (JSONException e) {
				// This is a non-error -- an array was expected for the value
				// that is associated with key.
				// But it is of another type. Don't do anything and continue to
				// the next key.
				Log.debug(TAG, "No Full Bleed Photos");
			}
			// An object value is parsed into an ArticleHero through setArticleHero. That hero then
			// drives hasHeroImage, getThumbnailImage and getThumbnailImageUrl.
			try {
				if (FIELD_ARTICLE_HERO.equals(key)) {
					JSONObject articleHeroObj = obj.getJSONObject(key);
					article.setArticleHero(ArticleHero.fromDocument(articleHeroObj));
				}
			} catch (JSONException e) {
				// This is a non-error -- an object was expected for the value
				// that is associated with key.
				// But it is of another type. Don't do anything and continue to
				// the next key.
				Log.debug(TAG, "No Full Bleed Photos");
			}
			// Items are parsed by SectionHeader.fromDocument and appended in array order.
			try {
				if (FIELD_SECTION_HEADER.equals(key)) {
					JSONArray sectionHeadersArray = obj.getJSONArray(key);
					JSONObject item;					   // Its value is a table, try to go through it
					if (sectionHeadersArray != null && sectionHeadersArray.length() > 0) {
						for (int j = 0; j < sectionHeadersArray.length(); j++) {
							item = sectionHeadersArray.getJSONObject(j);
							final SectionHeader sectionHeader = SectionHeader.fromDocument(item);
							article.mSectionHeadersList.add(sectionHeader);
						}
					}
				}
			} catch (JSONException e) {
				// This is a non-error -- an array was expected for the value
				// that is associated with key.
				// But it is of another type. Don't do anything and continue to
				// the next key.
				Log.debug(TAG, "No Section Headers");
			}

			// Non-PDF or untyped items are skipped without a log entry; only PDF items become
			// Download objects.
			try {
				if (FIELD_DOWNLOADS.equals(key)) {
					JSONArray downloadsArray = obj.getJSONArray(key);
					JSONObject item;					   // Its value is a table, try to go through it
					if (downloadsArray != null && downloadsArray.length() > 0) {
						for (int j = 0; j < downloadsArray.length(); j++) {
							item = downloadsArray.getJSONObject(j);
							String contentType = item.optString(FIELD_CONTENT_TYPE, null);
							if (contentType != null && PDF_CONTENT_TYPE.equals(contentType)) {
								final Download pObj = Download.fromDocument(item);
								article.mPdfList.add(pObj);
							}
						}
					}
				}
			} catch (JSONException e) {
				Log.debug(TAG, "No downloads");
			}
			// Does nothing unless the key is socialShare.
			addSocialShareDetail(article, obj, key);
		}
		// Runs after the loop and hands ImageList.fromDocument the whole document, not just the
		// images value.
		if (obj.has(FIELD_IMAGES)) {
			article.mImageList = ImageList.fromDocument(obj);
		}
		return article;
	}

	/**
	 * Same pattern as the exhibits branch: items are mapped with Gson, then sorted by asset id
	 * once all are added. A mid-array JSONException leaves the earlier items unsorted.
	 */
	private static void createExhibitCarouselList(Article article, JSONObject obj, String key) {
		try {
			if (FIELD_EXHIBITS_CAROUSALS.equals(key)) {
				JSONArray carousalArray = obj.getJSONArray(key);
				JSONObject item;					   // Its value is a table, try to go through it
				if (carousalArray != null && carousalArray.length() > 0) {
					for (int j = 0; j < carousalArray.length(); j++) {
						item = carousalArray.getJSONObject(j);
						final ExhibitCarousal exhibitCarousal = new Gson().fromJson(item.toString(), ExhibitCarousal.class);
						article.mExhibitCarousalList.add(exhibitCarousal);
					}
					ExhibitCarousal.sortExhibitCarousalsByAssetId(article.mExhibitCarousalList);
				}
			}
		} catch (JSONException e) {
			// This is a non-error -- an array was expected for the value
			// that is associated with key.
			// But it is of another type. Don't do anything and continue to
			// the next key.
			Log.debug(TAG, "No exhibit carousel");
		}
	}

	/**
	 * Like the full-bleed branch, each element's JSON text goes to Gson without an object check.
	 */
	private static void createStatementDisruptorsList(Article article, JSONObject obj, String key) {
		try {
			if (FIELD_STATEMENT_DISRUPTORS.equals(key)) {
				JSONArray stDisruptorsArray = obj.getJSONArray(key);
				if (stDisruptorsArray != null && stDisruptorsArray.length() > 0) {
					for (int j = 0; j < stDisruptorsArray.length(); j++) {
						final StatementDisruptor disruptor = new Gson().fromJson(stDisruptorsArray.getString(j), StatementDisruptor.class);
						article.mStatementDisruptorsList.add(disruptor);
					}
				}
			}
		} catch (JSONException e) {
			// This is a non-error -- an array was expected for the value
			// that is associated with key.
			// But it is of another type. Don't do anything and continue to
			// the next key.
			Log.debug(TAG, "No statement disruptor");
		}
	}

	/**
	 * Each value is read with getString, so numbers and booleans are stored as text. A
	 * JSONException stops the loop but keeps the entries already copied.
	 */
	private static void addSocialShareDetail(Article article, JSONObject obj, String key) {
		if (FIELD_SOCIAL_SHARE.equals(key)) {
			try {
				JSONObject socialObj = obj.getJSONObject(key);
				for (Iterator<String> it = socialObj.keys(); it.hasNext(); ) {
					String socialKey = it.next();
					article.socialShareValues.put(socialKey, socialObj.getString(socialKey));
				}
			} catch (JSONException e) {
				Log.debug(TAG, "No social share content");
			}
		}
	}

	/**
	 * Recreates the map if it is null. An existing entry for the same videoId is replaced.
	 */
	public void addBrightcoveVideo(String videoId, BrightcoveVideo brightcoveVideo) {
		if (mBrightcoveVideoMap == null) {
			mBrightcoveVideoMap = new HashMap<>();
		}
		mBrightcoveVideoMap.put(videoId, brightcoveVideo);
	}

	/**
	 * super.clone copies fields shallowly, so a clone shares every map and list with this article.
	 */
	@Override
	protected Article clone() throws CloneNotSupportedException {
		return (Article) super.clone();
	}

	public ArticleHero getArticleHero() {
		return articleHero;
	}

	/**
	 * Parses the stored JSON text again on every call and returns a new list. It returns null, not
	 * an empty list, when the text is empty, "null" or fails to parse.
	 */
	public ArrayList<BioBox> getBios() {
		String bioBox = getString(FIELD_BIOBOXES);
		if (TextUtils.isEmpty(bioBox) || TextUtils.equals("null", bioBox)) {
			return null;
		} else {
			ArrayList<BioBox> bios = new ArrayList<>();
			JSONArray source;
			try {
				source = new JSONArray(bioBox);
				for (int i = 0; i < source.length(); i++) {
					bios.add(BioBox.parseFromJson(source.getJSONObject(i)));
				}
			} catch (JSONException e) {
				Log.error(TAG, "Trouble parsing bioboxes: ", e);
				return null;
			}
			return bios;
		}
	}

	/**
	 * Returns false both for an absent key and for a stored false.
	 */
	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(mBooleanValues.get(key));
	}

	/**
	 * Returns null when the map is null or has no entry for the id.
	 */
	public BrightcoveVideo getBrightcoveVideo(String videoId) {
		return mBrightcoveVideoMap != null ? mBrightcoveVideoMap.get(videoId) : null;
	}

	public HashMap<String, BrightcoveVideo> getBrightcoveVideoMap() {
		return mBrightcoveVideoMap;
	}

	public ArrayList<CerosInteractive> getCerosInteractiveList() {
		return mCerosInteractives;
	}

	/**
	 * Returns the videos flagged downloadable, followed by every full-bleed video without any
	 * downloadable check. For example, three videos with one downloadable plus two full-bleed
	 * videos give three entries.
	 */
	public List<Video> getDownloadableVideos() {
		List<Video> downloadVideoList = new ArrayList<>();
		for (Video video : mVideoList) {
			if (video.isDownloadable()) {
				downloadVideoList.add(video);
			}
		}
		downloadVideoList.addAll(getFullBleedVideos());
		return downloadVideoList;
	}

	public ArrayList<ExhibitCarousal> getExhibitCarousalList() {
		return mExhibitCarousalList;
	}

	public List<Exhibit> getExhibitList() {
		return mExhibitList;
	}

	@SuppressWarnings("WeakerAccess")
	public List<Image> getFullBleedImages(ResourceProvider resourceProvider) {
		ArrayList<FullBleedPhoto> fullBleedPhotosList = getFullBleedPhotoList();
		List<Image> images = new ArrayList<>();
		for (FullBleedPhoto photo : fullBleedPhotosList) {
			if (!photo.isVideo() && photo.getImage() != null) {
				Image image = photo.getImage();
				image.setMediaURL(photo.getImageUrl(resourceProvider));
				images.add(image);
			}
		}

		return images;
	}

	public ArrayList<FullBleedPhoto> getFullBleedPhotoList() {
		return mFullBleedPhotoList;
	}

	/**
	 * Builds a new Video for each video photo, copying only the asset id, Brightcove video id and
	 * description.
	 */
	public List<Video> getFullBleedVideos() {
		ArrayList<FullBleedPhoto> fullBleedPhotosList = getFullBleedPhotoList();
		List<Video> videos = new ArrayList<>();
		for (FullBleedPhoto photo : fullBleedPhotosList) {
			if (photo.isVideo()) {
				Video video = new Video();
				video.setAssetId(photo.getAssetId());
				video.setBrightcoveVideoId(photo.getVideoId());
				video.setDescription(photo.getDescription());
				videos.add(video);
			}
		}

		return videos;
	}

	/**
	 * Null when getThumbnailImage finds no image.
	 */
	public String getHeroImageExtension() {
		Image heroImage = getThumbnailImage();
		return heroImage != null ? heroImage.getFileExtension() : null;
	}

	public String getId() {
		return getString(FIELD_ID);
	}

	public ImageList getImageList() {
		return mImageList;
	}

	/**
	 * Auto-unboxing a missing entry throws NullPointerException, so call this only for keys that
	 * were stored, such as issueMonth or issueYear.
	 */
	public int getInteger(String key) {
		return mIntegerValues.get(key);
	}

	public ArrayList<Interactive> getInteractiveList() {
		return mInteractiveList;
	}

	public ArrayList<Download> getPdfList() {
		return mPdfList;
	}

	/**
	 * Never returns null. On a parse error it logs and returns the podcasts parsed before the
	 * failure.
	 */
	public ArrayList<Podcast> getPodcasts() {
		String podcastJson = getString(FIELD_PODCASTS);
		ArrayList<Podcast> podcasts = new ArrayList<>();
		if (!TextUtils.isEmpty(podcastJson) && !TextUtils.equals("null", podcastJson)) {
			try {
				JSONArray podcastArray = new JSONArray(podcastJson);
				for (int i = 0; i < podcastArray.length(); i++) {
					String podcastString = (podcastArray.getString(i));
					podcasts.add(new Gson().fromJson(podcastString, Podcast.class));
				}
			} catch (JSONException e) {
				Log.error(TAG, "error parsing json: " + podcastJson);
			}
		}
		return podcasts;
	}

	public ArrayList<PullQuotes> getPullQuotesList() {
		return mPullQuotesList;
	}

	public ArrayList<ArticleStub> getRelatedArticles() {
		return mRelatedArticleList;
	}

	/**
	 * Keeps only the related articles whose image pair has a non-null image, in related-article
	 * order.
	 */
	public List<Pair<String, Image>> getRelatedArticlesThumbnails() {
		List<Pair<String, Image>> relatedArticlesThumbnailList = new ArrayList<>();
		List<ArticleStub> relatedArticles = getRelatedArticles();
		for (ArticleStub relatedArticle : relatedArticles) {
			Pair<String, Image> pair = relatedArticle.getImage();
			if (pair.second != null) {
				relatedArticlesThumbnailList.add(pair);
			}
		}

		return relatedArticlesThumbnailList;
	}

	public List<SectionHeader> getSectionHeadersList() {
		return mSectionHeadersList;
	}

	public String getShareLink() {
		return getString(FIELD_URL);
	}

	/**
	 * The long template gets title, description, link and package name; the short one gets title
	 * and link. HTML is stripped from title and description, so "A &amp; B" becomes "A & B". The
	 * tracking suffix is appended with "?": a URL "/a" becomes "/a?cid=soc-app" for SMS and
	 * "/a?cid=eml-app" otherwise.
	 */
	public String getShareMessage(boolean isSMS, ResourceProvider resourceProvider, boolean isTitleShareLong, String packageName) {
		String emailShareMessage = resourceProvider.getShareLongText(isTitleShareLong);
		String messageForMessage = resourceProvider.getShareShortText(isTitleShareLong);
		String title = Html.fromHtml(getString(FIELD_TITLE)).toString();
		String desc = Html.fromHtml(getString(FIELD_DESCRIPTION)).toString();

		String finalUrlLink = isSMS ? getString(FIELD_URL) + "?cid=soc-app" : getString(FIELD_URL) + "?cid=eml-app";

		emailShareMessage = String.format(emailShareMessage, title, desc, finalUrlLink, packageName);
		messageForMessage = String.format(messageForMessage, title, finalUrlLink);

		return isSMS ? messageForMessage : emailShareMessage;
	}

	/**
	 * Same as the overload above, except the short message comes from getShortMessage, which can
	 * use a per-channel socialShare text chosen by key.
	 */
	public String getShareMessage(boolean isSMS, ResourceProvider resourceProvider, boolean isTitleShareLong, String packageName, String key) {
		String emailShareMessage = resourceProvider.getShareLongText(isTitleShareLong);
		String messageForMessage = resourceProvider.getShareShortText(isTitleShareLong);
		String title = Html.fromHtml(getString(FIELD_TITLE)).toString();
		String desc = Html.fromHtml(getString(FIELD_DESCRIPTION)).toString();

		String finalUrlLink = isSMS ? getString(FIELD_URL) + "?cid=soc-app" : getString(FIELD_URL) + "?cid=eml-app";

		emailShareMessage = String.format(emailShareMessage, title, desc, finalUrlLink, packageName);
		messageForMessage = getShortMessage(key, messageForMessage, title, finalUrlLink);

		return isSMS ? messageForMessage : emailShareMessage;
	}

	/**
	 * Formats the subject template with the title first and then strips HTML from the result, so
	 * markup in either the template or the title is removed.
	 */
	public String getShareSubject(boolean isSMS, ResourceProvider resourceProvider) {
		return Html.fromHtml(String.format(resourceProvider.getShareSubject(), getShareTitle(isSMS))).toString();
	}

	/**
	 * Returns the raw trimmed title for both channels.
	 */
	public String getShareTitle(boolean isSMS) {
		return getString(FIELD_TITLE);
	}

	@VisibleForTesting
	String getShortMessage(String key, String messageForMessage, String title, String finalUrlLink) {
		String value = socialShareValues.get(key.toLowerCase(Locale.ENGLISH));
		if (value == null) {
			value = String.format(messageForMessage, title, finalUrlLink);
		} else {
			value = value.replace("[[URL]]", String.format("[[%s]]", finalUrlLink));
		}
		return value;
	}

	/**
	 * Returns an empty list for missing, empty or "null" text, and a partial list after a parse
	 * error. hasSidebar calls this, so each check parses the JSON again.
	 */
	public ArrayList<Sidebar> getSidebarList() {
		String sidebar = getString(FIELD_SIDEBARS);
		ArrayList<Sidebar> sidebars = new ArrayList<>();
		if (null == sidebar || TextUtils.isEmpty(sidebar) || TextUtils.equals("null", sidebar)) {
			return sidebars;
		} else {
			try {
				JSONArray source = new JSONArray(sidebar);
				for (int i = 0; i < source.length(); i++) {
					sidebars.add(Sidebar.parseFromJson(source.getJSONObject(i)));
				}
			} catch (JSONException e) {
				Log.error(TAG, "Trouble handling Sidebars: " + sidebar);
			}
			return sidebars;
		}
	}

	@VisibleForTesting
	Map<String, String> getSocialShareValues() {
		return socialShareValues;
	}

	public ArrayList<StatementDisruptor> getStatementDisruptorsList() {
		return mStatementDisruptorsList;
	}

	/**
	 * Trims again on read because putString stores values untrimmed.
	 */
	public String getString(String key) {
		String data = mStringValues.get(key);
		return data != null ? data.trim() : data;
	}

	public ArrayList<Tag> getTagList() {
		return mTagList;
	}

	/**
	 * Uses the hero image when hasHeroImage passes, otherwise the first entry of the image list.
	 */
	public Image getThumbnailImage() {
		if (hasHeroImage()) {
			return getArticleHero().getImage();
		} else {
			return getImageList().getImage(0);
		}
	}

	/**
	 * Returns null when there is no thumbnail or its media URL is empty. Spaces are encoded as %20
	 * before sizing. A full hero takes its width from a string resource parsed with
	 * Integer.parseInt, which throws on a non-numeric value, and uses the full-hero ratio. Every
	 * other case uses an integer width resource and the featured ratio.
	 */
	public String getThumbnailImageUrl(ResourceProvider resourceProvider) {
		String mediaUrl = null;
		Image heroImage = getThumbnailImage();
		if (heroImage != null && !StringUtils.isEmpty(heroImage.getMediaURL())) {
			mediaUrl = heroImage.getMediaURL().replace(" ", "%20");
			int width;
			int ratioId;
			if (hasHeroImage() && articleHero.isFullHero()) {
				width = Integer.parseInt(resourceProvider.getStringResource(R.string.full_hero_width));
				ratioId = R.string.image_full_hero_aspect_ratio;
			} else {
				width = resourceProvider.getIntegerResource(R.integer.image_featured_width);
				ratioId = R.string.image_featured_aspect_ratio;
			}
			mediaUrl = ImageUtil.buildImageUrl(mediaUrl, width, resourceProvider.getStringResource(ratioId));
		}

		return mediaUrl;
	}

	public String getUrl() {
		return this.getString(FIELD_URL);
	}

	public ArrayList<Video> getVideoList() {
		return mVideoList;
	}

	/**
	 * True only when a hero exists and its image content type is non-null and not the text "null"
	 * in any letter case.
	 */
	public boolean hasHeroImage() {
		return articleHero != null && articleHero.getImage().getContentType() != null && !articleHero.getImage().getContentType().equalsIgnoreCase("null");
	}

	public boolean hasSidebar() {
		return !getSidebarList().isEmpty();
	}

	/**
	 * Each put replaces any earlier value stored under the same key.
	 */
	public void putBoolean(String key, boolean value) {
		mBooleanValues.put(key, value);
	}

	public void putInteger(String key, int value) {
		mIntegerValues.put(key, value);
	}

	public void putString(String key, String value) {
		mStringValues.put(key, value);
	}

	public void setArticleHero(ArticleHero articleHero) {
		this.articleHero = articleHero;
	}

	/**
	 * These setters swap in the given list reference itself, not a copy.
	 */
	@VisibleForTesting
	void setFullBleedPhotos(ArrayList<FullBleedPhoto> fullBleedPhotoList) {
		this.mFullBleedPhotoList = fullBleedPhotoList;
	}

	public void setPdfList(ArrayList<Download> mPdfList) {
		this.mPdfList = mPdfList;
	}

	@VisibleForTesting
	void setRelatedArticles(ArrayList<ArticleStub> relatedArticleList) {
		this.mRelatedArticleList = relatedArticleList;
	}

	public void setTagList(ArrayList<Tag> mTagList) {
		this.mTagList = mTagList;
	}

	@VisibleForTesting
	void setVideos(ArrayList<Video> mVideoList) {
		this.mVideoList = mVideoList;
	}
}
