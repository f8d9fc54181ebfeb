// Hands out increasing, fixed-width sequence numbers that order events by age.
package com.crittercism.internal;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public final class SessionIds {

    private SessionIds() {
    }

    public static final class IdType {
        private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() * 1000L);

        private IdType() {
        }

        public static String nextSequenceNumber() {
            return String.format(Locale.US, "%019d", SEQUENCE.incrementAndGet());
        }
    }
}
