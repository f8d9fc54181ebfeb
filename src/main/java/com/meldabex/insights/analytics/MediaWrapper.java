/*
 * Value holder for a media item's id, its duration as a double and its player type, all in final
 * public fields.
 */
package com.meldabex.insights.analytics;

public class MediaWrapper {

    public final String mediaId;
    public final double duration;
    public final String playerType;

    public MediaWrapper(String mediaId, double duration, String playerType) {
        this.mediaId = mediaId;
        this.duration = duration;
        this.playerType = playerType;
    }
}
