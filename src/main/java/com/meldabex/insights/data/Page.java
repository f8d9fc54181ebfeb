/*
 * Parses a page JSON object into a template name, a sort number and one flat list of article
 * stubs. Items whose "__type" names an article, collection or blog become stubs directly. An
 * interactive item is parsed as a Page by recursion, and its stubs are appended in its place, each
 * tagged as interactive with that item's title. Items of any other type are skipped, and
 * getArticleIds then keeps only the ids of article-type stubs.
 */
package com.meldabex.insights.data;

import com.meldabex.insights.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page is a collection of {@link com.meldabex.insights.data.ArticleStub} items ie. the "items" of a collection
 */
public class Page implements Serializable {

    private static final long serialVersionUID=-8994725463929288633L;
    private String mTemplate;
    /**
     * Starts empty so getArticleStubList is non-null when the JSON has no usable items; replaced
     * by a fresh list when a non-empty items array is found.
     */
    private ArrayList<ArticleStub> mArticleStubList = new ArrayList<ArticleStub>();
    private static final String TAG = Page.class.getSimpleName();

    public static final String FIELD_TEMPLATE = "template";
    public static final String FIELD_SORT = "sort";
    public static final String FIELD_TYPE = "__type";
    public static final String FIELD_ITEMS = "items";
    public static final String FIELD_TITLE = "title";

    /**
     * Maximum number of items in a set of interactive items
     */
    public static final int MAX_NUM_INTERACTIVE_ITEMS = 4;

    /**
     * Stays 0 when the JSON has no "sort" key.
     */
    private int mSort;
    public static Page fromDocument(final JSONObject obj) throws JSONException {

        Page page = new Page();

        JSONArray names = obj.names();
        for (int i = 0; i < names.length(); i++) {

            String name = names.getString(i);

            if (FIELD_TEMPLATE.equals(name)) {
                page.mTemplate = obj.getString(name);
                Log.info(TAG, "Page template:" + page.mTemplate);
            }
            if (Page.FIELD_SORT.equals(name)) {
                // A value that cannot be read as an int throws JSONException out of fromDocument.
                page.mSort = obj.getInt(name);
            }
            if (FIELD_ITEMS.equals(name)) {
                Log.info(TAG, "About to parse page items");
                // optJSONArray gives null when "items" is not an array, which leaves the stub list
                // empty rather than failing.
                JSONArray items = obj.optJSONArray(name);
                if (items != null && items.length()>0) {
                    page.mArticleStubList = new ArrayList<ArticleStub>();

                    for (int itemIndex = 0; itemIndex < items.length() ; itemIndex++) {
                        JSONObject itemJsonObject = items.getJSONObject(itemIndex);
                        // A missing "__type" gives an empty string, which matches no type, so that
                        // item is skipped.
                        String type = itemJsonObject.optString(Page.FIELD_TYPE);
                        // The type is compared ignoring case against each ItemType constant's
                        // toString, so any casing of the name matches.
                        if (type != null && (ItemType.ARTICLE.toString().equalsIgnoreCase(type) ||
                                ItemType.COLLECTION.toString().equalsIgnoreCase(type) ||
                                ItemType.BLOG.toString().equalsIgnoreCase(type))) {

                            ArticleStub articleStub = ArticleStub.fromDocument(itemJsonObject);
                            page.mArticleStubList.add(articleStub);

                        } else if (type != null && ItemType.INTERACTIVE.toString().toLowerCase().equals(type.toLowerCase())) {
                            // The interactive object's own "items" are parsed with the same rules,
                            // so nested interactive items flatten too; the nested template and
                            // sort are discarded.
                            Page interactivePage = Page.fromDocument(itemJsonObject);
                            ArrayList<ArticleStub> interactiveArticleStubList = interactivePage.getArticleStubList();
                            // The title defaults to an empty string when the interactive item has
                            // none.
                            String interactiveSectionTitle = itemJsonObject.optString(Page.FIELD_TITLE, "");
                            for (ArticleStub stub: interactiveArticleStubList) {
                                stub.setPreferredDisplayTemplateType(ArticleDisplayTemplate.Type.INTERACTIVE);
                                stub.setInteractiveSectionTitle(interactiveSectionTitle);
                                // Appending here keeps the original order; for items [A,
                                // interactive "Poll" with B and C, D] the list becomes A, B, C, D,
                                // with B and C tagged interactive and titled "Poll".
                                page.mArticleStubList.add(stub);
                            }
                        }
                    }
                }
            }
        }

        return page;
    }

    /**
     * Returns null, not an empty list, when the page has no stubs, but an empty list when stubs
     * exist and none are articles.
     */
    public ArrayList<String> getArticleIds() {

        ArrayList<String> articleIds = null;
        if (mArticleStubList != null && mArticleStubList.size() > 0) {
            articleIds = new ArrayList<String>();
            for (ArticleStub stub : mArticleStubList) {
                if (stub.getType() == ItemType.ARTICLE) {		//Only add the article stub if the ArticleStub is actually an article
                    // Collection, blog and interactive-sourced stubs with another type are left
                    // out; the id is read with the "id" key.
                    articleIds.add(stub.getString("id"));
                }
            }
        }
        return articleIds;
    }

    public ArrayList<ArticleStub> getArticleStubList() {

        return this.mArticleStubList;
    }

    public int getSort(){
        return this.mSort;
    }

    public String getTemplate(){
        return this.mTemplate;
    }
}
