/*
 * Holds an ordered list of NavigationItem objects parsed from JSON. fromJson unwraps the array at
 * response.navigationItems and hands it to fromDocument, which parses each element in array order,
 * recursing into child items.
 */
package com.meldabex.insights.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationItemList implements Serializable {

    private static final long serialVersionUID=4446098733230862986L;
    private ArrayList<NavigationItem> mNavigationItemList = new ArrayList<NavigationItem>();

    /**
     * Any element that is not an object, or any child that throws, propagates JSONException, so no
     * partial list is returned.
     */
    public static NavigationItemList fromDocument(JSONArray navigationItems) throws JSONException {

        NavigationItemList nav = new NavigationItemList();

        for (int i = 0; i < navigationItems.length(); i++) {

            NavigationItem navItem = NavigationItem.fromDocument(navigationItems.getJSONObject(i));
            navItem.getString(NavigationItem.FIELD_URL_KEY);

            nav.mNavigationItemList.add(navItem);

        }

        return nav;

    }

    public static NavigationItemList fromJson(String jsonString) throws JSONException {

        JSONObject jsonObject = new JSONObject(jsonString);
        // Expects the shape {"response":{"navigationItems":[...]}}; a missing or wrongly typed key
        // throws JSONException.
        JSONArray navigationItems = jsonObject.getJSONObject("response").getJSONArray("navigationItems");

        return fromDocument(navigationItems);
    }

    @Override
    protected NavigationItemList clone() throws CloneNotSupportedException {
        return (NavigationItemList) super.clone();
    }

    /**
     * Returns the backing list itself, so changes made by the caller change this object.
     */
    public List<NavigationItem> getList() {
        return this.mNavigationItemList;
    }

    /**
     * An index outside 0 to size()-1 throws IndexOutOfBoundsException.
     */
    public NavigationItem getNavigationItem(int index) {
        return this.mNavigationItemList.get(index);
    }

    public int size() {
        return this.mNavigationItemList.size();
    }
}
