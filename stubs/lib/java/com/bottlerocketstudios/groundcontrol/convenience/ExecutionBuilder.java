// Stand-in for GroundControl (com.bottlerocketstudios.groundcontrol), a library no registry serves here:
// collects the listener and cache settings of one agent execution.
package com.bottlerocketstudios.groundcontrol.convenience;

import com.bottlerocketstudios.groundcontrol.AgentExecutor;
import com.bottlerocketstudios.groundcontrol.agent.AbstractAgent;
import com.bottlerocketstudios.groundcontrol.listener.AgentListener;

public class ExecutionBuilder<ResultType, ProgressType> {

    private final AgentExecutor mAgentExecutor;
    private final AbstractAgent<ResultType, ProgressType> mAgent;
    private AgentListener<ResultType, ProgressType> mListener;
    private boolean mUiCallback = true;
    private long mMaxCacheAgeMs;
    private boolean mBypassCache;

    ExecutionBuilder(AgentExecutor agentExecutor, AbstractAgent<ResultType, ProgressType> agent) {
        mAgentExecutor = agentExecutor;
        mAgent = agent;
    }

    /** Deliver results and progress to the listener on the main thread. */
    public ExecutionBuilder<ResultType, ProgressType> uiCallback(AgentListener<ResultType, ProgressType> listener) {
        mListener = listener;
        mUiCallback = true;
        return this;
    }

    /** Deliver results and progress to the listener on a background thread. */
    public ExecutionBuilder<ResultType, ProgressType> bgCallback(AgentListener<ResultType, ProgressType> listener) {
        mListener = listener;
        mUiCallback = false;
        return this;
    }

    /** A cached result younger than this is delivered instead of running the agent (0: never use the cache). */
    public ExecutionBuilder<ResultType, ProgressType> maxCacheAgeMs(long maxCacheAgeMs) {
        mMaxCacheAgeMs = maxCacheAgeMs;
        return this;
    }

    public ExecutionBuilder<ResultType, ProgressType> bypassCache(boolean bypassCache) {
        mBypassCache = bypassCache;
        return this;
    }

    /** Starts (or joins) the execution and returns the agent identifier. */
    public String execute() {
        return mAgentExecutor.runAgent(mAgent, mListener, mUiCallback, mMaxCacheAgeMs, mBypassCache);
    }
}
