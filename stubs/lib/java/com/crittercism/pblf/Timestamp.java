// Stand-in for com.crittercism.pblf.Timestamp, the Crittercism SDK's protobuf-lite copy of
// google.protobuf.Timestamp (vendor internal, no registry serves it): a plain value class with a builder,
// under the short accessor names the SDK's callers use.
package com.crittercism.pblf;

public final class Timestamp {
    long seconds;
    int nanos;

    Timestamp() {
    }

    /** newBuilder() */
    public static Builder t() { return new Builder(); }
    /** getSeconds() */
    public long q() { return seconds; }
    /** getNanos() */
    public int p() { return nanos; }

    public static final class Builder {
        private final Timestamp message = new Timestamp();

        /** setSeconds(long) */
        public Builder a(long seconds) { message.seconds = seconds; return this; }
        /** setNanos(int) */
        public Builder c(int nanos) { message.nanos = nanos; return this; }
        public Timestamp build() { return message; }
    }
}
