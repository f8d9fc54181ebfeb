// Stand-in for GroundControl (com.bottlerocketstudios.groundcontrol), a library no registry serves here:
// an AgentListener for callers that only care about completion (progress is ignored unless overridden).
package com.bottlerocketstudios.groundcontrol.listener;

public abstract class FunctionalAgentListener<ResultType, ProgressType> implements AgentListener<ResultType, ProgressType> {

    @Override
    public void onProgress(String agentIdentifier, ProgressType progress) {
    }
}
