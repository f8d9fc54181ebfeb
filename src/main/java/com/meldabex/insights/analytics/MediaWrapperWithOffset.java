/*
 * Value holder pairing a media id with an offset, both in final public fields.
 */
package com.meldabex.insights.analytics;

public class MediaWrapperWithOffset {

    public final String mediaId;
    public final double offset;

    public MediaWrapperWithOffset(String mediaId, double offset) {
        this.mediaId = mediaId;
        this.offset = offset;
    }
}
