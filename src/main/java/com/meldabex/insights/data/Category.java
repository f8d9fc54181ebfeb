/*
 * Parses a paged category response into its pages, a flattened list of their article stubs, and
 * the integer paging fields. fromJson reads the "response" object, hands its "pages" array to
 * fromDocument, then copies whichever of the three known integer fields are present. appendResults
 * grows both lists with a further set of pages, keeping the stubs in page order.
 */
package com.meldabex.insights.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Cloneable, Serializable {
    private static final long serialVersionUID = -4241642799881130655L;


    public static final String FIELD_TOTAL_RESULTS = "totalResults";
    public static final String FIELD_START_PAGE = "startPageIndex";
    public static final String FIELD_TOTAL_PAGE = "totalPages";


    /**
     * Only these response keys are copied into mIntegerValues; every other key is ignored.
     */
    private static final HashSet<String> sKnownIntegerFields;

    static {
        sKnownIntegerFields = new HashSet<String>();
        sKnownIntegerFields.add(FIELD_TOTAL_RESULTS);
        sKnownIntegerFields.add(FIELD_START_PAGE);
        sKnownIntegerFields.add(FIELD_TOTAL_PAGE);
    }

    /**
     * Every stub of every page in page order, kept in step with mPages by fromDocument and
     * appendResults.
     */
    private ArrayList<ArticleStub> mArticles;
    private HashMap<String, Integer> mIntegerValues
            = new HashMap<String, Integer>();

    private ArrayList<Page> mPages;

    /**
     * Builds both lists but leaves the integer fields empty, so getInteger returns null for a
     * category made this way.
     */
    public static Category fromDocument(JSONArray doc) throws JSONException {
        Category category = new Category();

        category.mPages = new ArrayList<Page>();
        category.mArticles = new ArrayList<ArticleStub>();

        for (int i = 0; i < doc.length(); i++) {
            Page page = Page.fromDocument(doc.getJSONObject(i));
            category.mPages.add(page);
            category.mArticles.addAll(page.getArticleStubList());
        }

        return category;
    }

    /**
     * Parse the given JSON into a Category
     */
    public static Category fromJson(String json) throws JSONException {
        JSONObject response = new JSONObject(json);
        response   = response .getJSONObject("response");

        Category category = fromDocument(response.getJSONArray("pages"));

        JSONArray names = response.names();
        for (int i = 0; i < names.length(); i++) {
            String name = names.getString(i);

            if (sKnownIntegerFields.contains(name)) {
                category.putInteger(name, response.getInt(name));
            }
        }


        return category;
    }

    private void putInteger(String key, Integer value) {
        mIntegerValues.put(key, value);
    }



    public void appendResults(Category category) {
        // This category needs the lists made by fromDocument; a null argument, or one without
        // pages, is ignored.
        if (category != null && category.mPages != null) {
            mPages.addAll(category.mPages);
            for(Page page : category.mPages){
                mArticles.addAll(page.getArticleStubList());
            }
        }
    }

    @Override
    protected Category clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares its lists and map with the original.
        return (Category) super.clone();
    }

    public ArrayList<ArticleStub> getArticles() {
        return mArticles;
    }

    public Integer getInteger(String name) {
        return mIntegerValues.get(name);
    }

    public Page getPage(int position) {
        return mPages.get(position);
    }

    public ArrayList<Page> getPages() {
        return mPages;
    }

    /**
     * Needs a category parsed by fromJson whose response included totalResults, since unboxing a
     * missing value throws NullPointerException.
     */
    public int totalResults() {
        return getInteger(FIELD_TOTAL_RESULTS);
    }
}
