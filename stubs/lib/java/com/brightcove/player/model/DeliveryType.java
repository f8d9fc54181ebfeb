// Stand-in for the Brightcove player SDK (com.brightcove.player), which no registry serves here:
// the kinds of video source.
package com.brightcove.player.model;

public enum DeliveryType {
    UNKNOWN, MP4, HLS, DASH
}
