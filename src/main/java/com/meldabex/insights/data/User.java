/*
 * Holds a user's profile as typed key-value maps filled from JSON, and turns it back into JSON or
 * into auth headers. fromDocument reads top-level keys and those in a nested user object, sorting
 * each key by the known-field sets into the string, integer or boolean map. Subscription codes
 * become enum values. Readers such as getCategory, getUserId and getUserTokenHeader look values up
 * by the same field constants, and toJSON writes all three maps into one flat object.
 */
package com.meldabex.insights.data;

import android.util.Base64;

import com.meldabex.insights.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
  private static final long serialVersionUID = -362715898696364949L;
  private static final String TAG = User.class.getSimpleName();

  public static final String SUBSCRIBE_EMAILS_TYPE = "N01";

  public static final String FIELD_ID = "userId";
  public static final String FIELD_TITLE = "title";
  public static final String FIELD_FIRST_NAME = "firstname";
  public static final String FIELD_LAST_NAME = "lastname";
  public static final String FIELD_USERNAME = "username";
  public static final String FIELD_USER_TOKEN = "userToken";
  public static final String FIELD_SOURCE = "source";
  public static final String FIELD_MAIL_PREF = "mailPreference";
  public static final String FIELD_COMPANY_SIZE = "companySize";
  public static final String FIELD_SUBSCRIPTIONS = "subscriptionCodes";
  public static final String FIELD_EXCLUSIVE = "exclusiveAccess";
  public static final String FIELD_USER = "user";
  public static final String FIELD_NONCLIENT = "NonClient";
  public static final String FIELD_CLIENT = "Client";



  private ArrayList<Subscriptions> subcriptionCodesArray = new ArrayList<>();

  private HashMap<String, Integer> mIntegerValues;
  private HashMap<String, String> mStringValues;
  private HashMap<String, Boolean> mBooleanValues;

  /**
   * Whitelists decide which JSON keys are kept; a key in none of these sets is ignored when
   * parsing.
   */
  private static final HashSet<String> sKnownStringFields = new HashSet<String>();
  private static final HashSet<String> sKnownArrayFields;
  private static final HashSet<String> sKnownIntegerFields;
  private static final HashSet<String> sKnownBooleanFields;

  static {
    sKnownStringFields.add(FIELD_TITLE);
    sKnownStringFields.add(FIELD_FIRST_NAME);
    sKnownStringFields.add(FIELD_LAST_NAME);
    sKnownStringFields.add(FIELD_USERNAME);
    sKnownStringFields.add(FIELD_USER_TOKEN);
    sKnownStringFields.add(FIELD_SOURCE);

    sKnownArrayFields = new HashSet<String>();
    sKnownArrayFields.add(FIELD_SUBSCRIPTIONS);

    sKnownIntegerFields = new HashSet<String>();
    sKnownIntegerFields.add(FIELD_ID);
    sKnownIntegerFields.add(FIELD_MAIL_PREF);
    sKnownIntegerFields.add(FIELD_COMPANY_SIZE);

    sKnownBooleanFields = new HashSet<String>();
    sKnownBooleanFields.add(FIELD_EXCLUSIVE);
  }

  public enum UserCategory{
    CATEGORY_1,
    CATEGORY_2,
    CATEGORY_3
  }

  public enum Subscriptions{
    SUBSCRIBE_EMAILS,
    DEFAULT
  }


  public User() {
    mIntegerValues = new HashMap<String, Integer>();
    mStringValues = new HashMap<String, String>();
    mBooleanValues = new HashMap<String, Boolean>();
  }

  /**
   * Stores only whitelisted string keys, trimmed, so unknown keys are dropped.
   */
  private void addString(String key, String value) {
    if (sKnownStringFields.contains(key)) {
      if (value != null) {
        value = value.trim();
      }
      putString(key, value);
    }
  }

  /**
   * Each key is tested against every set independently, and only the nested user object is
   * searched for the subscription array. If a field appears both at top level and inside user,
   * whichever is visited last overwrites the other. Top-level integers use getInt, which throws
   * JSONException for a non-numeric value.
   */
  public static User fromDocument(JSONObject data) throws JSONException {
    User u = new User();
    JSONArray keys = data.names();
    String field;
    for (int j = 0; j < keys.length(); j++) {
      String key = keys.getString(j);
      if (sKnownStringFields.contains(key)) {
        field = data.getString(key);
        if (field != null) {
          field = field.trim();
        }
        u.putString(key, field);
      }
      if(sKnownIntegerFields.contains(key)){
        u.putInteger(key, data.getInt(key));
      }
      if (sKnownBooleanFields.contains(key)) {
        boolean val = data.getBoolean(key);
        u.putBoolean(key, val);
      }
      if (FIELD_USER.equals(key)) {
        JSONObject userData = data.getJSONObject(key);
        JSONArray userKeys = userData.names();
        for (int i = 0; i < userKeys.length(); i++) {
          String userKey = userKeys.getString(i);
          if (sKnownStringFields.contains(userKey)) {
            field = userData.getString(userKey);
            if (field != null) {
              field = field.trim();
            }
            u.putString(userKey, field);
          }
          if(sKnownIntegerFields.contains(userKey)){
            // Inside user, a non-Integer value such as a string or null becomes 0 here instead of
            // making getInt throw.
            if(userData.get(userKey) instanceof Integer){
            u.putInteger(userKey, userData.getInt(userKey));
            }else{
              u.putInteger(userKey, 0);
            }
          }
          if (sKnownBooleanFields.contains(userKey)) {
            boolean val = userData.getBoolean(userKey);
            u.putBoolean(userKey, val);
          }
          if (sKnownArrayFields.contains(userKey)) {
            JSONArray arr = userData.getJSONArray(userKey);
            for(int k= 0; k< arr.length(); k++){
              // Each code maps through getSubscriptionType, e.g. ["N01","X"] adds SUBSCRIBE_EMAILS
              // then DEFAULT.
              String type = arr.getString(k);
              u.subcriptionCodesArray.add(u.getSubscriptionType(type));
            }
          }
        }
      }
    }

    return u;
  }

  public static User fromJson(String json) throws JSONException {
    JSONObject obj = new JSONObject(json);
    return User.fromDocument(obj);
  }

  @Override
  protected User clone() throws CloneNotSupportedException {
    return (User) super.clone();
  }

  /**
   * An absent flag reads as false.
   */
  public boolean getBoolean(String field){
    if(mBooleanValues !=null && mBooleanValues.containsKey(field)){
      return mBooleanValues.get(field).booleanValue();
    }
    return false;
  }

  /**
   * exclusiveAccess true gives CATEGORY_3, otherwise CATEGORY_2; this method never yields
   * CATEGORY_1.
   */
  public UserCategory getCategory() {
    if(getBoolean(FIELD_EXCLUSIVE)){
      return UserCategory.CATEGORY_3;
    }
    return UserCategory.CATEGORY_2;
  }

  /**
   * The field must already be stored: unboxing a missing entry throws NullPointerException.
   */
  public int getInteger(String field) {
    return mIntegerValues.get(field);
  }

  public int getUserId() {
    return getInteger(FIELD_ID);
  }


  /**
   * Trims again because putString stores values as given.
   */
  public String getString(String field) {
    String str = mStringValues.get(field);
    if (str != null) {
      str = str.trim();
    }

    return str;
  }


  public ArrayList<Subscriptions> getSubcriptionCodesArray() {
    return subcriptionCodesArray;
  }

  /**
   * Matching ignores case, so "n01" and "N01" both give SUBSCRIBE_EMAILS; any other code gives
   * DEFAULT.
   */
  public Subscriptions getSubscriptionType(String type) {
    if (type.equalsIgnoreCase(SUBSCRIBE_EMAILS_TYPE)) {
      return Subscriptions.SUBSCRIBE_EMAILS;
    }
    return Subscriptions.DEFAULT;
  }

  /**
   * Returns the raw token plus an Authorization value of "MKAUTH " and the Base64 of
   * "userToken:<token>". NO_WRAP keeps the encoding on one line for the header. A missing token is
   * concatenated as the text "null".
   */
  public Map<String,String> getUserTokenHeader() {
    Map<String,String> map = new HashMap<>();
    String token = getString(FIELD_USER_TOKEN);
    map.put(FIELD_USER_TOKEN,token);
    String encodedToken = "MKAUTH " + Base64.encodeToString((FIELD_USER_TOKEN+":"+token).getBytes(), Base64.NO_WRAP);
    map.put("Authorization", encodedToken);
    return map;
  }


  public void putBoolean(String field, boolean value) {
    mBooleanValues.put(field, value);
  }

  public void putInteger(String field, int value) {
    mIntegerValues.put(field, value);
  }

  public void putString(String field, String value){
    mStringValues.put(field, value);
  }


  /**
   * The three maps flatten into one object, so neither the nested user structure nor the
   * subscription list is written back. Keys that fail to insert are logged and skipped.
   */
  public String toJSON() {
    JSONObject o = new JSONObject();
    for (String str : mStringValues.keySet()) {
      try {
        o.put(str, mStringValues.get(str));
      } catch (JSONException e) {
        Log.verbose(TAG, "Could not add param to json", e);

      }
    }

    for (String str : mIntegerValues.keySet()) {
      try {
        o.put(str, mIntegerValues.get(str));
      } catch (JSONException e) {
        Log.verbose(TAG, "Could not add param to json", e);

      }
    }

    for (String str : mBooleanValues.keySet()) {
      try {
        o.put(str, mBooleanValues.get(str));
      } catch (JSONException e) {
        Log.verbose(TAG, "Could not add param to json", e);

      }
    }

    return o.toString();
  }
}
