/*
 * Toolbar actions the support-page presenter calls: go back and open a URL.
 */
package com.meldabex.insights.toolbar.supportpage;

import com.meldabex.insights.toolbar.ToolbarView;

public interface SupportPageToolbarView extends ToolbarView {

    void onBackClicked();

    void openUrlInBrowser(String url);
}
