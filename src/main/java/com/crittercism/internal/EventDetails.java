// Details of a recorded HTTP request.
package com.crittercism.internal;

public final class EventDetails {
    public String path;
}
