/*
 * Declares an empty public class that has no fields or methods.
 */
package com.meldabex.insights.http.utils;

public class ContentType {
}
