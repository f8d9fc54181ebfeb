// The SDK's clock and its ISO 8601 (UTC) date format.
package com.crittercism.internal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeFormats {

    /**
     * Both methods read the system clock at the moment they are called.
     */
    public static final TimestampSource CLOCK = new TimestampSource() {
        @Override public long getTimeMillis() { return System.currentTimeMillis(); }
        @Override public Date getDate() { return new Date(); }
    };

    /**
     * The literal 'Z' claims UTC, which holds only because the static block below sets the zone.
     */
    public static final DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private TimeFormats() {
    }
}
