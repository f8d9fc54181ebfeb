// An event the SDK stores and reports, ordered by its sequence number.
package com.crittercism.internal;

public interface Event {
    Object toJson();

    String getSequenceNumber();
}
