/*
 * Plain data holder for one encoded video rendition, filled and written by Gson. Each field is
 * mapped to its JSON key by SerializedName, and Expose lets a Gson instance that only handles
 * annotated fields include it. The getters and setters only read and write the fields.
 */
package com.meldabex.insights.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * POJO for video source
 */
public class VideoSource {
  @Expose
  @SerializedName("codec")
  private String FIELD_CODEC;

  @Expose
  @SerializedName("asset_id")
  private String FIELD_ASSET_ID;

  @Expose
  @SerializedName("src")
  private String FIELD_SRC;

  /**
   * Integer fields stay 0 when their key is absent from the JSON.
   */
  @Expose
  @SerializedName("height")
  private int FIELD_HEIGHT;

  @Expose
  @SerializedName("duration")
  private int FIELD_DURATION;

  @Expose
  @SerializedName("width")
  private int FIELD_WIDTH;

  @Expose
  @SerializedName("container")
  private String FIELD_CONTAINER;

  @Expose
  @SerializedName("avg_bitrate")
  private int FIELD_BIT_RATE;

  @Expose
  @SerializedName("size")
  private int FIELD_SIZE;

  public String getFIELD_ASSET_ID() {
    return FIELD_ASSET_ID;
  }

  public int getFIELD_BIT_RATE() {
    return FIELD_BIT_RATE;
  }

  public String getFIELD_CODEC() {
    return FIELD_CODEC;
  }

  public String getFIELD_CONTAINER() {
    return FIELD_CONTAINER;
  }

  public int getFIELD_DURATION() {
    return FIELD_DURATION;
  }

  public int getFIELD_HEIGHT() {
    return FIELD_HEIGHT;
  }

  public int getFIELD_SIZE() {
    return FIELD_SIZE;
  }

  public String getFIELD_SRC() {
    return FIELD_SRC;
  }

  public int getFIELD_WIDTH() {
    return FIELD_WIDTH;
  }

  public void setFIELD_ASSET_ID(String FIELD_ASSET_ID) {
    this.FIELD_ASSET_ID = FIELD_ASSET_ID;
  }

  public void setFIELD_BIT_RATE(int FIELD_BIT_RATE) {
    this.FIELD_BIT_RATE = FIELD_BIT_RATE;
  }

  public void setFIELD_CODEC(String FIELD_CODEC) {
    this.FIELD_CODEC = FIELD_CODEC;
  }

  public void setFIELD_CONTAINER(String FIELD_CONTAINER) {
    this.FIELD_CONTAINER = FIELD_CONTAINER;
  }

  public void setFIELD_DURATION(int FIELD_DURATION) {
    this.FIELD_DURATION = FIELD_DURATION;
  }

  public void setFIELD_HEIGHT(int FIELD_HEIGHT) {
    this.FIELD_HEIGHT = FIELD_HEIGHT;
  }

  public void setFIELD_SIZE(int FIELD_SIZE) {
    this.FIELD_SIZE = FIELD_SIZE;
  }

  public void setFIELD_SRC(String FIELD_SRC) {
    this.FIELD_SRC = FIELD_SRC;
  }

  public void setFIELD_WIDTH(int FIELD_WIDTH) {
    this.FIELD_WIDTH = FIELD_WIDTH;
  }
}
