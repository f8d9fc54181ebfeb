/*
 * Empty marker interface with no methods for implementers to provide.
 */
package com.meldabex.insights.home.view;

public interface PostView {
}
