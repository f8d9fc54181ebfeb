// Stand-in for com.crittercism.internal.EventRecorder (Crittercism SDK internal, no registry serves it):
// receives finished network statistics (see BreadcrumbEvent.EventType for the kinds).
package com.crittercism.internal;

public interface EventRecorder {
    void record(BreadcrumbEvent stats, int eventType);
}
