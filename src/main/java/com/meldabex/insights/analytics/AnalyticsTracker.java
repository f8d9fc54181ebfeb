/*
 * Forwards user-interaction and video-playback events to TrackingHelper, one public method per
 * event. Each method creates a fresh instance of a TrackingHelper nested type and calls execute on
 * it once, passing along whatever link, item or media wrapper it received. The tracker has no
 * fields, so every call is independent of earlier ones.
 */
package com.meldabex.insights.analytics;

public class AnalyticsTracker {

    public void trackReadingListAccess() {
        // Events without detail call execute with no arguments, while link and item events pass
        // their single string through unchanged.
        new TrackingHelper.trackReadingListAccess().execute();
    }

    public void trackReadingListClick(String articleId) {
        new TrackingHelper.trackReadingListClick().execute(articleId);
    }

    public void trackRemoveFromReadingList(String articleId) {
        new TrackingHelper.trackRemoveFromReadingList().execute(articleId);
    }

    public void trackMostPopular() {
        new TrackingHelper.trackMostPopular().execute();
    }

    public void trackTileToTileClicks(String tileName) {
        new TrackingHelper.trackTiletoTileClicks().execute(tileName);
    }

    public void trackScreenLinks(String linkName) {
        new TrackingHelper.trackScreenLinks().execute(linkName);
    }

    public void trackLoginAttempt() {
        new TrackingHelper.trackLoginAttempt().execute();
    }

    public void trackTopicEditClicks(String link) {
        new TrackingHelper.trackTopicEditClicks().execute(link);
    }

    public void trackRecForYouLinks(String link) {
        new TrackingHelper.trackRecForYouLinks().execute(link);
    }

    public void trackYourTopicClick(String linkName) {
        new TrackingHelper.trackYourTopicClick().execute(linkName);
    }

    public void trackTopicTagClick(String link) {
        new TrackingHelper.trackTopicTagClick().execute(link);
    }

    public void trackArticleLinkClick(String link) {
        new TrackingHelper.trackArticleLinkClick().execute(link);
    }

    public void trackSearchStart() {
        new TrackingHelper.trackSearchStart().execute();
    }

    public void trackSearchResultClick(String link) {
        new TrackingHelper.trackSearchResultClick().execute(link);
    }

    public void trackVideoOutboundLinkClick(String url) {
        new TrackingHelper.trackVideoOutboundLinkClick().execute(url);
    }

    public void trackVideoOutboundLinkTap(String item) {
        // Taps go through the same outbound-link event type as trackVideoOutboundLinkClick, so
        // both are reported under one event.
        new TrackingHelper.trackVideoOutboundLinkClick().execute(item);
    }

    public void trackMultimediaTabClick(String link) {
        new TrackingHelper.trackMultimediaTabClick().execute(link);
    }

    public void trackSettingsUsage(String link) {
        new TrackingHelper.trackSettingsUsage().execute(link);
    }

    public void trackNavTrayUsageSection(String link) {
        new TrackingHelper.trackNavTrayUsageSection().execute(link);
    }

    public void trackReadingListChannel() {
        // Same call as trackChannel("ReadingList"): the generic track event takes a name followed
        // by the fixed kind "channel".
        new TrackingHelper.track().execute("ReadingList", "channel");
    }

    public void trackSignUpCTAClick(String item) {
        new TrackingHelper.trackSignUpCTAClick().execute(item);
    }

    public void trackProfileIconClicks() {
        new TrackingHelper.trackProfileIconClicks().execute();
    }

    public void trackChannel(String channel) {
        // The caller's channel name is sent first and the literal "channel" second, matching
        // trackReadingListChannel.
        new TrackingHelper.track().execute(channel, "channel");
    }

    public void startMovie(String mediaId, double duration) {
        // The wrapper is built here from the id and duration plus a fixed player-name string, and
        // the duration is passed on unchanged.
        new TrackingHelper.startMovie().execute(new MediaWrapper(mediaId, duration, "BrightcoveExoPlayerVideoView"));
    }

    public void playMovie(MediaWrapperWithOffset mediaWrapperWithOffset) {
        // Unlike startMovie, the caller builds the wrapper, including its playback offset, and it
        // is passed through as is.
        new TrackingHelper.playMovie().execute(mediaWrapperWithOffset);
    }

    public void stopMovie(MediaWrapperWithOffset mediaWrapperWithOffset) {
        new TrackingHelper.stopMovie().execute(mediaWrapperWithOffset);
    }

    public void endMovie(MediaWrapperWithOffset wrapper) {
        new TrackingHelper.endMovie().execute(wrapper);
    }
}
