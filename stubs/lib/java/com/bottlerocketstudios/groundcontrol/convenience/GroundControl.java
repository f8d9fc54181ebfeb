// Stand-in for GroundControl (com.bottlerocketstudios.groundcontrol), a library no registry serves here:
// entry points that start building an agent execution.
package com.bottlerocketstudios.groundcontrol.convenience;

import com.bottlerocketstudios.groundcontrol.AgentExecutor;
import com.bottlerocketstudios.groundcontrol.agent.AbstractAgent;

public final class GroundControl {

    private GroundControl() {
    }

    /** Runs the agent on the default executor; the callback given with uiCallback() arrives on the main thread. */
    public static <R, P> ExecutionBuilder<R, P> uiAgent(Object uiObject, AbstractAgent<R, P> agent) {
        return new ExecutionBuilder<>(AgentExecutor.getDefault(), agent);
    }

    /** Runs the agent on the given executor. */
    public static <R, P> ExecutionBuilder<R, P> bgAgent(AgentExecutor agentExecutor, AbstractAgent<R, P> agent) {
        return new ExecutionBuilder<>(agentExecutor, agent);
    }
}
