/*
 * Parses a collection response into trimmed paging strings and one flat list of article stubs
 * drawn from every page's "items" array. fromJson unwraps the "response" object, and fromDocument
 * copies the known fields as strings before walking pages and items in order. Pages without an
 * items array add nothing.
 */
package com.meldabex.insights.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collections implements Cloneable, Serializable {

	private static final long serialVersionUID = -4189217126520399515L;

	public static final String FIELD_TOTAL_RESULTS = "totalResults";
	public static final String FIELD_START_PAGE = "startPageIndex";
	public static final String FIELD_TOTAL_PAGES = "totalPages";
	public static final String FIELD_PAGES = "pages";
	public static final String FIELD_ITEMS = "items";
	
	/**
	 * These paging fields are kept as strings, not integers, and only these three keys are copied.
	 */
	private static final HashSet<String> sKnownStringFields;

	static {
		sKnownStringFields = new HashSet<String>();
		sKnownStringFields.add(FIELD_TOTAL_RESULTS);
		sKnownStringFields.add(FIELD_START_PAGE);
		sKnownStringFields.add(FIELD_TOTAL_PAGES);
	}

	private HashMap<String, String> mStringValues = new HashMap<String, String>();
	/**
	 * Starts empty, so getStubs returns an empty list rather than null when the response has no
	 * pages.
	 */
	private ArrayList<ArticleStub> mArticleList = new ArrayList<ArticleStub>();

	public static Collections fromDocument(JSONObject response) throws JSONException {
		Collections collections = new Collections();

		JSONArray names = response.names();
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);

			if (Collections.sKnownStringFields.contains(name)) {
				String value = response.getString(name);

				if (value != null) {
					// Values are trimmed here when stored and again in getString when read.
					value = value.trim();
				}

				collections.putString(name, value);
			}
		}

		if(response.has(FIELD_PAGES)) {		
			JSONArray array = response.getJSONArray(FIELD_PAGES);
			// An empty pages array keeps the initial empty list; a non-empty one replaces it with
			// a fresh list.
			if(array != null && array.length() > 0) {
				collections.mArticleList = new ArrayList<ArticleStub>();
				
				for(int i = 0; i < array.length(); i ++) {
					JSONObject obj = array.getJSONObject(i);
					
					// optJSONArray gives null for a missing or non-array items value, so such a
					// page adds no stubs.
					JSONArray items = obj.optJSONArray(FIELD_ITEMS);
					
					if(items != null) {
						for(int j = 0; j < items.length(); j ++) {
							JSONObject article = items.getJSONObject(j);
							
							ArticleStub stub = ArticleStub.fromDocument(article);
							collections.mArticleList.add(stub);
						}
					}
				}
			}
		}
		
		return collections;
	}

	/**
	 * Parse the given JSON into Collections
	 */
	public static Collections fromJson(String json) throws JSONException {
		final JSONObject doc = new JSONObject(json);
		return Collections.fromDocument(doc.getJSONObject("response"));
	}

	@Override
	protected Collections clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the string map and the stub list with the original.
		return (Collections) super.clone();
	}

	public String getString(String name) {
		final String value = mStringValues.get(name);
		// Returns null for a field that was absent from the response.
		return (value != null ? value.trim() : value);
	}
	
	public ArrayList<ArticleStub> getStubs() {
		return mArticleList;
	}
	
	public void putString(String key, String s) {
		mStringValues.put(key, s);
	}
}
