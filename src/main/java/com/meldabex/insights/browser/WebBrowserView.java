/*
 * Implemented by the browser screen; the metadata arrives as a JSON object string.
 */
package com.meldabex.insights.browser;

public interface WebBrowserView {

    void showPage(String url);

    void showPageMetadata(String metadataJson);
}
