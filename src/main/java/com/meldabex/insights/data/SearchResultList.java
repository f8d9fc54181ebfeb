/*
 * Turns a paged search response into a list of article stubs plus the integer paging values
 * totalResults, page, resultsPerPage and numPages. fromJson unwraps the top-level "response"
 * object and hands it to fromDocument, which walks every key once, storing the known integer keys
 * in a map and converting each element of "results" with ArticleStub.fromDocument. appendResults
 * lets a caller grow one instance with the stubs of later pages while its own paging values stay
 * as parsed.
 */
package com.meldabex.insights.data;

import com.meldabex.insights.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultList implements Cloneable, Serializable {
    private static final long serialVersionUID = -597247099807035142L;
    private static final String TAG = SearchResultList.class.getSimpleName();
    public static final String FIELD_TOTAL_RESULTS = "totalResults";
    public static final String FIELD_PAGE = "page";
    public static final String FIELD_RESULTS_PER_PAGE = "resultsPerPage";
    public static final String FIELD_NUM_PAGES = "numPages";
    /**
     * Keys read as integers; any other key except "results" is ignored during parsing.
     */
    private static final HashSet<String> sKnownIntFields = new HashSet<String>();
    static {
        sKnownIntFields.add(FIELD_TOTAL_RESULTS);
        sKnownIntFields.add(FIELD_PAGE);
        sKnownIntFields.add(FIELD_RESULTS_PER_PAGE);
        sKnownIntFields.add(FIELD_NUM_PAGES);
    }
    public static final String FIELD_RESULTS = "results";
    private ArrayList<ArticleStub> mArticleStubList = new ArrayList<ArticleStub>();
    private HashMap<String, Integer> mIntegerValues = new HashMap<String, Integer>();

    // parse JSON String and create an object from this JSON
    public static SearchResultList fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        JSONObject response = json.getJSONObject("response");
        return fromDocument(response);
    }

    // parse JSON document and create an object from this JSON
    public static SearchResultList fromDocument(JSONObject json) throws JSONException {
        SearchResultList obj = new SearchResultList();
        JSONArray names = json.names();
        Log.debug(TAG, "FIELD NAMES: " + names.toString());
        // Key order does not matter, because integer keys and "results" fill separate members.
        for (int i = 0; i < names.length(); i += 1) {
            String field = names.getString(i);
            if (sKnownIntFields.contains(field)) {
                // getInt throws JSONException when the value cannot be read as a number, which
                // aborts the whole parse.
                int value = json.getInt(field);
                obj.putInt(field, value);
                Log.debug(TAG, "Adding to results..Key: " + field + "; Value: " + value);
            }
            if (FIELD_RESULTS.equals(field)) {
                JSONArray results = json.getJSONArray(field); // parse articles
                // An empty "results" array keeps the initial empty list, and a document without
                // the key never reaches this branch, so the stub list is empty in both cases.
                if (results != null && results.length() > 0) {
                    obj.mArticleStubList = new ArrayList<ArticleStub>();
                    for (int j = 0; j < results.length(); j += 1) {
                        JSONObject articleObj = results.getJSONObject(j);
                        ArticleStub articleStub = ArticleStub.fromDocument(articleObj);
                        obj.mArticleStubList.add(articleStub);
                    }
                }
            }
        }
        return obj;
    }

    private void putInt(String key, int value) {
        mIntegerValues.put(key, value);
    }

    /**
     * Adds the other instance's stubs after this one's, in order and without copying them, and
     * leaves this instance's integer values untouched; appending a second page of 10 stubs to a
     * first page of 10 gives 20 stubs while getInt("page") still returns the first page's value.
     */
    public void appendResults(final SearchResultList searchResultList) {
        if (searchResultList != null) {
            ArrayList<ArticleStub> articleStubList = searchResultList.mArticleStubList;
            if (articleStubList != null) {
                mArticleStubList.addAll(articleStubList);
            }
        }
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the stub list and integer map, and
     * appending to either changes both.
     */
    protected SearchResultList clone() throws CloneNotSupportedException {
        return (SearchResultList) super.clone();
    }

    public ArrayList<String> getArticleIds() {
        ArrayList<ArticleStub> articleStubList = getArticleStubList();

        if (articleStubList == null) {
            return null;
        } else {
            ArrayList<String> articleIds = new ArrayList<String>();
            for (final ArticleStub articleStub : articleStubList) {
                articleIds.add(articleStub.getString("id"));
            }

            return articleIds;
        }
    }

    public ArrayList<ArticleStub> getArticleStubList() {
        return mArticleStubList;
    }

    /**
     * Unboxing a missing entry throws NullPointerException, so only keys present in the parsed
     * document may be requested.
     */
    public int getInt(String key) {
        return mIntegerValues.get(key);
    }
}
