/*
 * Parses a paged video response into count fields and two parallel lists. fromJson unwraps the
 * top-level "response" object and passes it to fromDocument. fromDocument copies the count fields
 * as trimmed strings and reads every entry of the "videos" array twice, once as an ArticleStub and
 * once through Gson as a Video. As a result, index i in both lists refers to the same entry.
 */
package com.meldabex.insights.data;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO for a list of videos
 */
public class Videos implements Serializable {
  private static final long serialVersionUID = -5585526412307902296L;

  private HashMap<String, String> mStringValues;
  private ArrayList<Video> mVideoList;
  private ArrayList<ArticleStub> mArticleList;

  public static final String FIELD_TOTAL_COUNT = "totalCount";
  public static final String FIELD_START_INDEX = "startIndex";
  public static final String FIELD_RESPONSE_COUNT = "responseCount";
  public static final String FIELD_VIDEOS = "videos";

  /**
   * The count fields are kept as strings; a numeric totalCount of 25 is stored as "25", and
   * callers must parse it back.
   */
  private static final HashSet<String> sKnownStringFields = new HashSet<String>();

  static {
    sKnownStringFields.add(FIELD_TOTAL_COUNT);
    sKnownStringFields.add(FIELD_START_INDEX);
    sKnownStringFields.add(FIELD_RESPONSE_COUNT);
  }

  public Videos() {
    mVideoList = new ArrayList<Video>();
    mArticleList = new ArrayList<>();
    mStringValues = new HashMap<String, String>();
  }

  public static Videos fromDocument(JSONObject data) throws JSONException {
    Videos item = new Videos();
    JSONArray keys = data.names();
    for (int i = 0; i < keys.length(); i++) {
      String key = keys.getString(i);
      if (sKnownStringFields.contains(key)) {
        String field = data.getString(key);
        if (field != null) {
          field = field.trim();
        }
        item.putString(key, field);
      }
    }
    if (data.has(FIELD_VIDEOS)) {
      JSONArray videoData = data.getJSONArray(FIELD_VIDEOS);
      // The lists are replaced only for a non-empty array; otherwise the empty lists from the
      // constructor remain, so getVideos and getStubs return a list, not null, after parsing.
      if (videoData != null && videoData.length() > 0) {
        item.mVideoList = new ArrayList<Video>();
        item.mArticleList = new ArrayList<>();
        for (int i = 0; i < videoData.length(); i++) {
          JSONObject obj = videoData.getJSONObject(i);
          ArticleStub articleStub = ArticleStub.fromDocument(obj);
          item.mArticleList.add(articleStub);
          Gson gson = new Gson();
          Video video = gson.fromJson(obj.toString(), Video.class);
          item.mVideoList.add(video);
        }
      }
    }
    return item;
  }

  public static Videos fromJson(String jsonString) throws JSONException {
    JSONObject obj = new JSONObject(jsonString);
    obj = obj.getJSONObject("response");
    return fromDocument(obj);
  }

  @Override
  protected Videos clone() throws CloneNotSupportedException {
    return (Videos) super.clone();
  }

  /**
   * A linear search by asset id: it returns the first video whose getAssetId equals type, or null
   * when none matches.
   */
  public Video getSpecialCollection(String type) {
    for (Video video : mVideoList) {
      if (video.getAssetId().equals(type)) {
        return video;
      }
    }
    return null;
  }

  public String getString(String field) {
    String str = mStringValues.get(field);
    if (str != null) {
      str = str.trim();
    }

    return str;
  }

  /**
   * Returns the internal list itself, not a copy, so a caller's changes show up in this object.
   */
  public ArrayList<ArticleStub> getStubs() {
    return mArticleList;
  }

  public ArrayList<Video> getVideos() {
    return mVideoList;
  }

  public void putString(String field, String value) {
    mStringValues.put(field, value);
  }
}
