/*
 * String key-value store contract for reading a value by key and writing one.
 */
package com.meldabex.insights.auth;

public interface ISecureSharedPreference {
    String getString(String key);

    void putString(String key, String value);
}
