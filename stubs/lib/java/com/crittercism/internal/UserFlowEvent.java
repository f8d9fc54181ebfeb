// Stand-in for com.crittercism.internal.UserFlowEvent (Crittercism SDK internal, no registry serves it):
// a finished user flow (a timed, named piece of user activity) with the app info it is reported under.
package com.crittercism.internal;

import java.util.UUID;

public final class UserFlowEvent implements Event {
    String sequenceNumber = SessionIds.IdType.nextSequenceNumber();
    public UUID uuid = UUID.randomUUID();
    public AppInfo appInfo;
    public String name;
    public int flowType;
    public int state;
    public long startTime;
    public long endTime;
    public long timeoutMillis;
    public Integer value;
    public Long activeTimeMillis;
    public UUID crashId;
    public float rate = 1.0f;

    @Override
    public Object toJson() {
        throw new UnsupportedOperationException("remove toJSON");
    }

    @Override
    public String getSequenceNumber() {
        return sequenceNumber;
    }
}
