// Stand-in for GroundControl (com.bottlerocketstudios.groundcontrol), a library no registry serves here:
// the listener that receives an agent's result and progress.
package com.bottlerocketstudios.groundcontrol.listener;

public interface AgentListener<ResultType, ProgressType> {

    void onCompletion(String agentIdentifier, ResultType result);

    void onProgress(String agentIdentifier, ProgressType progress);
}
