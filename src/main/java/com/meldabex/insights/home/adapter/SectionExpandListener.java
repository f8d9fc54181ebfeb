package com.meldabex.insights.home.adapter;

/**
 * Callback listener for all expandable and collapsible sections.
 *
 */
public interface SectionExpandListener {
    /**
     * Handed by HomeFeedAdapter to every tile it creates.
     */
    void onSectionExpand(int position, boolean expanded);
}
