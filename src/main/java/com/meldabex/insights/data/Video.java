/*
 * Describes one video item, filled by Gson from the JSON keys named in each @SerializedName and
 * extending the shared fields of CommonContentFields. Most members are plain getters and setters.
 * isDownloadable is the one derived value, combining an inherited field with a local one.
 */
package com.meldabex.insights.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.meldabex.insights.tools.StringUtils;

import java.io.Serializable;

/**
 * POJO for videos
 */
public class Video extends CommonContentFields implements Serializable {
  private static final long serialVersionUID = 4507497226624925513L;
  private static final String TAG = Video.class.getSimpleName();

  @SerializedName("id")
  @Nullable
  private String id;
  @SerializedName("articleId")
  @Nullable
  private String articleId;
  /**
   * A primitive int, so a missing "sort" key leaves it at 0.
   */
  @SerializedName("sort")
  private int sort;
  @SerializedName("brightcoveVideoId")
  @Nullable
  private String brightcoveVideoId;
  /**
   * The frame sizes are held as strings exactly as they arrive; callers must parse them before
   * using them as numbers.
   */
  @SerializedName("frameHeight")
  @Nullable
  private String frameHeight;
  @SerializedName("frameWidth")
  @Nullable
  private String frameWidth;
  @SerializedName("previewImageURL")
  @Nullable
  private String previewImageURL;
  @SerializedName("publishDate")
  @Nullable
  private String publishDate;
  /**
   * Like pinned below, this is a primitive flag that defaults to false when its key is absent.
   */
  @SerializedName("isChapteredVideo")
  private boolean isChapteredVideo;
  @SerializedName("pinned")
  private boolean pinned;
  /**
   * A single string, not a list; callers must interpret any structure inside it.
   */
  @SerializedName("thumbnails")
  @Nullable
  private String thumbnails;

  @Nullable
  public String getArticleId() {
    return articleId;
  }

  @Nullable
  public String getBrightcoveVideoId() {
    return brightcoveVideoId;
  }

  @Nullable
  public String getFrameHeight() {
    return frameHeight;
  }

  @Nullable
  public String getFrameWidth() {
    return frameWidth;
  }

  @Nullable
  public String getId() {
    return id;
  }

  @Nullable
  public String getPreviewImageURL() {
    return previewImageURL;
  }

  @Nullable
  public String getPublishDate() {
    return publishDate;
  }

  public int getSort() {
    return sort;
  }

  @Nullable
  public String getThumbnails() {
    return thumbnails;
  }

  public boolean isChapteredVideo() {
    return isChapteredVideo;
  }

  /**
   * A video is downloadable only when both the inherited assetId and brightcoveVideoId are
   * non-empty according to StringUtils.isEmpty; for example, an assetId with no Brightcove id
   * gives false.
   */
  public boolean isDownloadable() {
    return !StringUtils.isEmpty(assetId) && !StringUtils.isEmpty(brightcoveVideoId);
  }

  public boolean isPinned() {
    return pinned;
  }

  public void setArticleId(@Nullable String articleId) {
    this.articleId = articleId;
  }

  public void setBrightcoveVideoId(@Nullable String brightcoveVideoId) {
    this.brightcoveVideoId = brightcoveVideoId;
  }

  /**
   * Sets the field behind isChapteredVideo(); the setter name drops the "is" prefix.
   */
  public void setChapteredVideo(boolean chapteredVideo) {
    isChapteredVideo = chapteredVideo;
  }

  public void setFrameHeight(@Nullable String frameHeight) {
    this.frameHeight = frameHeight;
  }

  public void setFrameWidth(@Nullable String frameWidth) {
    this.frameWidth = frameWidth;
  }

  public void setId(@Nullable String id) {
    this.id = id;
  }

  public void setPinned(boolean pinned) {
    this.pinned = pinned;
  }

  public void setPreviewImageURL(@Nullable String previewImageURL) {
    this.previewImageURL = previewImageURL;
  }

  public void setPublishDate(@Nullable String publishDate) {
    this.publishDate = publishDate;
  }

  public void setSort(int sort) {
    this.sort = sort;
  }

  public void setThumbnails(@Nullable String thumbnails) {
    this.thumbnails = thumbnails;
  }
}
