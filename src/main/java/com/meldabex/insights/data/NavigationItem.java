/*
 * Builds a navigation node from a JSON object by walking every key it has and keeping only
 * recognized ones: text keys go trimmed into a string map, flag keys into a boolean map, an
 * "image" object becomes an Image, and an "items" array becomes a child NavigationItemList. The
 * child list is built by NavigationItemList.fromDocument, which calls back into this fromDocument
 * for each element, so nested menus are parsed recursively. Callers read values back with
 * getString and getBoolean, passing the FIELD_ constants as keys. The category flag never comes
 * from JSON; only setIsCategory changes it.
 */
package com.meldabex.insights.data;

import com.meldabex.insights.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationItem implements Cloneable, Serializable {
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_SORT = "sort";
    public static final String FIELD_IMAGE = "image";
    public static final String FIELD_ITEMS = "items";
    public static final String FIELD_URL_KEY = "urlKey";
    public static final String FIELD_SUBSCRIBED = "subscribed";
    public static final String FIELD_ALLOW_SUBSCRIPTIONS = "allowSubscription";

    private static final long serialVersionUID=-3632839270138472931L;
    private static final String TAG = NavigationItem.class.getSimpleName();
    /**
     * Keys whose values are stored as text; filled once in the static block below, and any key
     * missing from both sets is ignored by fromDocument.
     */
    private static final HashSet<String> sKnownStringFields = new HashSet<String>();
    private static final HashSet<String> sKnownBooleanFields;

    /**
     * Not set by fromDocument, so every parsed item starts as a non-category until setIsCategory
     * is called.
     */
    private boolean mIsCategory = false;
    private HashMap<String, String> mStringValues = new HashMap<String, String>();
    private HashMap<String,Boolean> mBooleanValues = new HashMap<String,Boolean>();
    /**
     * Starts empty so getNavigationItemList is non-null when the JSON has no "items" key or its
     * parse fails.
     */
    private NavigationItemList mNavigationItemList = new NavigationItemList();
    private Image mImage;

    static {
        sKnownStringFields.add(FIELD_ID);
        sKnownStringFields.add(FIELD_NAME);
        sKnownStringFields.add(FIELD_SORT);
        sKnownStringFields.add(FIELD_URL_KEY);


        sKnownBooleanFields = new HashSet<String>();
        sKnownBooleanFields.add(FIELD_SUBSCRIBED);
        sKnownBooleanFields.add(FIELD_ALLOW_SUBSCRIPTIONS);
    }

    public static NavigationItem fromDocument(final JSONObject obj) throws JSONException {

        NavigationItem navItem = new NavigationItem();

        JSONArray names = obj.names();
        for (int i = 0; i < names.length(); i++) {

            String name = names.getString(i);
            if (sKnownStringFields.contains(name)) {
                // The name comes from obj.names(), so the key is always present here.
                String nameValue = obj.getString(name);
                // Trimmed before storing, so " Markets " is kept as "Markets".
                if(nameValue != null) nameValue = nameValue.trim();
                navItem.putString(name,nameValue);
            }

            if (sKnownBooleanFields.contains(name) ) {
                // A value that cannot be read as a boolean throws JSONException, which is not
                // caught here and aborts the whole parse, unlike the image and items branches
                // below.
                navItem.putBoolean(name,obj.getBoolean(name));
            }

            // An image that fails to parse is only logged; the item is still returned with a null
            // image.
            try {
                if ( FIELD_IMAGE.equals(name)) {
                    navItem.setImage(Image.fromDocument(obj.getJSONObject(name)));
                }
            } catch (JSONException e) {
                Log.error(TAG,e.getLocalizedMessage());
            }

            try {
                if ( FIELD_ITEMS.equals(name)) {
                    // Replaces the default empty list only when the whole child array parses; on
                    // failure the empty list stays.
                    navItem.mNavigationItemList = NavigationItemList.fromDocument(obj.getJSONArray(name));
                }
            } catch (JSONException e) {
                Log.error(TAG,e.getLocalizedMessage());
            }
        }

        return navItem;
    }

    private void putString(String key,String value){
        mStringValues.put(key,value);
    }

    private void putBoolean(String key,Boolean value){
       mBooleanValues.put(key,value);
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the maps, child list and image with
     * the original.
     */
    @Override
    protected NavigationItem clone() throws CloneNotSupportedException {
        return (NavigationItem) super.clone();
    }

    /**
     * Returns null, not false, when the key was absent from the JSON.
     */
    public Boolean getBoolean(String key) {
        return mBooleanValues.get(key);
    }

    public Image getImage(){
        return mImage;
    }

    public NavigationItemList getNavigationItemList(){
        return mNavigationItemList;
    }

    /**
     * Returns null for an absent key; the value is trimmed again on every read.
     */
    public String getString(String key) {
        String retValue= mStringValues.get(key);
        if(retValue != null ) retValue =retValue.trim();
        return retValue;
    }

    public boolean isCategory(){
        return mIsCategory;
    }

    public void setImage(Image image){
        this.mImage=image;
    }

    public void setIsCategory(boolean isCategory) {
        this.mIsCategory = isCategory;
    }

    /**
     * Overwrites the stored subscribed flag, so later getBoolean(FIELD_SUBSCRIBED) calls return
     * the new value.
     */
    public void setSubscribed(boolean isSubscribed) {
        putBoolean(FIELD_SUBSCRIBED,isSubscribed);
    }
}
