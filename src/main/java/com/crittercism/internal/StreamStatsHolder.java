// Hands the statistics of a request written on a connection's output stream to its input stream.
package com.crittercism.internal;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class StreamStatsHolder {
    private final Queue<BreadcrumbEvent> queued = new ConcurrentLinkedQueue<BreadcrumbEvent>();

    public BreadcrumbEvent createStats() { return new BreadcrumbEvent(); }
    public void queueStats(BreadcrumbEvent stats) { queued.add(stats); }
    public BreadcrumbEvent pollStats() { return queued.poll(); }
}
