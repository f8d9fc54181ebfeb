/*
 * Holds a fixed map of four support-page URLs to titles and reports a settings-usage analytics
 * event when one of them is viewed.
 */
package com.meldabex.insights.browser.support;

import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.browser.WebBrowserPresenter;
import com.meldabex.insights.browser.WebBrowserView;

import java.util.HashMap;

public class SupportPageBrowserPresenter extends WebBrowserPresenter {

    private HashMap<String, String> pageTitles;
    private AnalyticsTracker analyticsTracker;

    public SupportPageBrowserPresenter(WebBrowserView view, AnalyticsTracker analyticsTracker) {
        super(view);
        this.analyticsTracker = analyticsTracker;

        pageTitles = new HashMap<>();
        pageTitles.put("https://www.examplecorp.example/about-us/overview", "About Example Corp");
        pageTitles.put("https://www.examplecorp.example/privacy-policy", "Privacy policy");
        pageTitles.put("https://www.examplecorp.example/terms-of-use", "Terms of use");
        pageTitles.put("https://www.examplecorp.example/accessibility-statement", "Accessibility Statement");
    }

    /**
     * Lookup is an exact string match, so a URL with a trailing slash, query string or other
     * scheme finds no title and nothing is tracked.
     */
    public void trackPageView(String url) {
        String pageTitle = pageTitles.get(url);
        if (pageTitle != null) {
            // The stored title "Terms of use" is reported as "Terms of Use"; every other title
            // goes out unchanged.
            analyticsTracker.trackSettingsUsage(pageTitle.equals("Terms of use")? "Terms of Use" : pageTitle);
        }
    }
}
