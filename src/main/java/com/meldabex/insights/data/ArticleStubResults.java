/*
 * Parses a paged article listing from org.json into a list of article stubs, a map of integer
 * paging fields and a side map of special collections keyed by stub id. fromJson unwraps the
 * envelope and reads its error code and localized message. It passes the inner response to
 * fromDocument only when the code is 0; otherwise the caller gets an empty object that carries
 * just the error. Getters then expose the stubs, the article ids among them, paging values by
 * field name and any collection parsed for a given id.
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

public class ArticleStubResults implements Cloneable, Serializable
{
    private static final long serialVersionUID = -597247099807035142L;

    public static final String FIELD_TOTAL_RESULTS = "totalResults";
    public static final String FIELD_PAGE = "page";
    public static final String FIELD_RESULTS_PER_PAGE = "resultsPerPage";
    public static final String FIELD_NUM_PAGES = "numPages";
    public static final String FIELD_RESULTS = "results";
    public static final String FIELD_ERROR = "error";
    public static final String FIELD_LOCALIZED_ERROR = "localizedError";

    /**
     * Only top-level keys named in this set are copied into mIntegerValues; every other key except
     * results is ignored.
     */
    private final static HashSet<String> sKnownIntFields;

    static
    {
        sKnownIntFields = new HashSet<String>();
        sKnownIntFields.add(FIELD_TOTAL_RESULTS);
        sKnownIntFields.add(FIELD_PAGE);
        sKnownIntFields.add(FIELD_RESULTS_PER_PAGE);
        sKnownIntFields.add(FIELD_NUM_PAGES);
    }

    private static final String TAG = ArticleStubResults.class.getSimpleName();

    private ArrayList<ArticleStub> mArticleStubList = new ArrayList<ArticleStub>();
    private HashMap<String, Integer> mIntegerValues = new HashMap<String, Integer>();
    /**
     * Stays null until a collection stub is parsed, which is why getSpecialCollection checks for a
     * null map.
     */
    private HashMap<String, SpecialCollection> mSpecialCollectionList;
    private int error;

    private String localizedError;

    public static ArticleStubResults fromDocument(JSONObject articleStubsAsDocument)
    throws JSONException
    {
        ArticleStubResults results = new ArticleStubResults();

        JSONArray names = articleStubsAsDocument.names();
        Log.debug(TAG, "FIELD NAMES: " + names.toString());

        // Every top-level key is visited, so paging fields and results may appear in any order in
        // the document.
        for (int index = 0; index < names.length(); ++index)
        {
            String fieldName = names.getString(index);

            if (sKnownIntFields.contains(fieldName))
            {
                // getInt throws JSONException when a known paging field cannot be read as an int,
                // and that aborts the whole parse.
                int value = articleStubsAsDocument.getInt(fieldName);
                results.putInt(fieldName, value);
                Log.debug(TAG, "Adding to results..Key: " + fieldName + "; Value: " + value);
            }


            if (FIELD_RESULTS.equals(fieldName)) {
                JSONArray listOfResults = articleStubsAsDocument.getJSONArray(fieldName);
                // An empty results array leaves the list created at construction in place, so the
                // stub list is never null.
                if(listOfResults != null && listOfResults.length() > 0) {

                    results.mArticleStubList = new ArrayList<ArticleStub>();
                    for(int resultIndex = 0 ; resultIndex < listOfResults.length() ; ++resultIndex) {
                        JSONObject jsonObject = listOfResults.getJSONObject(resultIndex);
                        ArticleStub extractedStub = ArticleStub.fromDocument(jsonObject);
                        results.mArticleStubList.add(extractedStub);

                        // In case its a special collection parse and store the special collection
                        if(extractedStub.getType() == ItemType.COLLECTION) {
                            if(results.mSpecialCollectionList == null) {
                                results.mSpecialCollectionList = new HashMap<String, SpecialCollection>();
                            }
                            SpecialCollection specialCollection = SpecialCollection.fromDocument(jsonObject);
                            results.mSpecialCollectionList.put(extractedStub.getString("id"), specialCollection);
                        }
                    }
                }
            }
        }

        return results;
    }

    public static ArticleStubResults fromJson(String input)
    throws JSONException
    {
        final String FIELD_RESPONSE = "response";

        JSONObject envelope = new JSONObject(input);
        // The response object is read before the error check, so the envelope must contain it even
        // for a failed call, or JSONException is thrown.
        JSONObject response = envelope.getJSONObject(FIELD_RESPONSE);
        ArticleStubResults results = new ArticleStubResults();
        int error = envelope.getInt(FIELD_ERROR);
        // A non-zero error skips parsing, leaving the empty object from above with no stubs and no
        // paging values.
        if(error == 0){
            results = fromDocument(response);
        }
        results.setError(error);
        results.setLocalizedError(envelope.getString(FIELD_LOCALIZED_ERROR));
        return results;

    }

    private void putInt(String fieldName, int value)
    {
        mIntegerValues.put(fieldName, value);
    }

    @Override
    protected ArticleStubResults clone() throws CloneNotSupportedException
    {
        // Object.clone makes a shallow copy, so the clone shares the stub list, the integer map
        // and the collection map with this instance.
        return (ArticleStubResults)super.clone();
    }

    public ArrayList<String> getArticleIds() {
        ArrayList<String> articleIds = null;
        // An empty stub list yields null rather than an empty list.
        if (mArticleStubList != null && mArticleStubList.size() > 0) {
            articleIds = new ArrayList<String>();
            for (ArticleStub articleStub : mArticleStubList) {
                // Only ARTICLE and UNKNOWN stubs contribute ids; for stubs ARTICLE a, COLLECTION
                // c, UNKNOWN u the result is a, u.
                if (articleStub.getType() == ItemType.ARTICLE || articleStub.getType() == ItemType.UNKNOWN) {
                    articleIds.add(articleStub.getString("id"));
                }
            }
        }
        return articleIds;
    }

    public ArrayList<ArticleStub> getArticleStubList()
    {
        return mArticleStubList;
    }

    public int getError()
    {
        return error;
    }

    public int getInt(String fieldName)
    {
        // The field must have been one of the known int fields present in the parsed document,
        // since the stored boxed value is unboxed here.
        return mIntegerValues.get(fieldName);
    }

    public String getLocalizedError()
    {
        return localizedError;
    }

    public SpecialCollection getSpecialCollection(String articleStubId){

        if(mSpecialCollectionList == null){
            return null;
        }
        else{
            return mSpecialCollectionList.get(articleStubId);
        }
    }

    public void setError(int error)
    {
        this.error = error;
    }

    public void setLocalizedError(String localizedError)
    {
        this.localizedError = localizedError;
    }
}
