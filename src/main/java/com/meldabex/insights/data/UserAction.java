/*
 * Maps each reading-list or reading action to a fixed integer code and back.
 */
package com.meldabex.insights.data;

/**
 * Class for actions user can perform on materials
 */
public enum UserAction {
  DELETE_FROM_READING_LIST(0),
  ADDED_TO_READING_LIST(1),
  ARTICLE_READ(2),
  ARTICLE_READ_OFFLINE(3);
  private int mValue;

  UserAction(int value) {
    mValue = value;
  }

  /**
   * Reverse lookup by code: 0 to 3 give the matching constant, and any other value, such as 7,
   * gives null.
   */
  public static UserAction getAction(int value) {
    if (value == DELETE_FROM_READING_LIST.getValue()) {
      return DELETE_FROM_READING_LIST;
    } else if (value == ADDED_TO_READING_LIST.getValue()) {
      return ADDED_TO_READING_LIST;
    } else if (value == ARTICLE_READ.getValue()) {
      return ARTICLE_READ;
    } else if (value == ARTICLE_READ_OFFLINE.getValue()) {
      return ARTICLE_READ_OFFLINE;
    } else {
      return null;
    }

  }

  public int getValue() {
    return mValue;
  }
}
