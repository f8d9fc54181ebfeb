/*
 * Marker interface extending PostView, adding no members of its own.
 */
package com.meldabex.insights.home.view;

public interface ArticleView extends PostView {
}
