/*
 * Declares one callback for passing an error message to a view.
 */
package com.meldabex.insights.readinglist;

public interface ReadingListView {

    void showError(String error);
}
