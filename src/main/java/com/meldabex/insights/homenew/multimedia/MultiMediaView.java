/*
 * Lets multimedia screens be told to show or hide a progress indicator.
 */
package com.meldabex.insights.homenew.multimedia;

public interface MultiMediaView {
  void showProgress();

  void hideProgress();
}
