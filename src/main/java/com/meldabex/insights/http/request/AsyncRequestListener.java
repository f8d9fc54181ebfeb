/*
 * Declares an empty public class that has no fields or methods.
 */
package com.meldabex.insights.http.request;

public class AsyncRequestListener {
}
