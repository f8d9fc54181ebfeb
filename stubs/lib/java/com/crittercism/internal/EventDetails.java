// Stand-in for com.crittercism.internal.EventDetails (Crittercism SDK internal, no registry serves it):
// details of a recorded HTTP request.
package com.crittercism.internal;

public final class EventDetails {
    public String path;
}
