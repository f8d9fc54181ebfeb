// Stand-in for GroundControl (com.bottlerocketstudios.groundcontrol), a library no registry serves here:
// base class of a unit of background work. run() is called on a background thread and reports through
// getAgentListener(); agents with the same getUniqueIdentifier() share one run and one cached result.
package com.bottlerocketstudios.groundcontrol.agent;

import com.bottlerocketstudios.groundcontrol.listener.AgentListener;

public abstract class AbstractAgent<ResultType, ProgressType> implements Runnable {

    private volatile AgentListener<ResultType, ProgressType> mAgentListener;

    public abstract String getUniqueIdentifier();

    public abstract void cancel();

    /** Called when a new listener joins a running agent, so that it may report its current progress. */
    public abstract void onProgressUpdateRequested();

    public AgentListener<ResultType, ProgressType> getAgentListener() {
        return mAgentListener;
    }

    public void setAgentListener(AgentListener<ResultType, ProgressType> agentListener) {
        mAgentListener = agentListener;
    }
}
