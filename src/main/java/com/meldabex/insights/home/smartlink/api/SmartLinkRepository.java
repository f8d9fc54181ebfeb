/*
 * Prepares a background fetch of the headers a URL returns, so the links it redirects to can be
 * detected. Each call builds a request for the URL and wraps it in a header-fetch agent. It hands
 * back an execution builder and does not return headers directly.
 */
package com.meldabex.insights.home.smartlink.api;

import com.bottlerocketstudios.groundcontrol.AgentExecutor;
import com.bottlerocketstudios.groundcontrol.convenience.ExecutionBuilder;
import com.bottlerocketstudios.groundcontrol.convenience.GroundControl;
import com.crittercism.app.Crittercism;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.http.agent.MeldaBexHeaderFetchAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.http.utils.HeaderResponseWrapper;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class SmartLinkRepository {
    public SmartLinkRepository(FeedConfig feedConfig, @NotNull Retrofit.Builder builder) {
    }

    public ExecutionBuilder<HeaderResponseWrapper, Void> fetchRedirectHeaders(String longUrl) {
        // Records the URL in the crash-report breadcrumb trail before the request is built, so a
        // later crash report shows which link was being checked.
        Crittercism.leaveBreadcrumb("detectRedirectedLinks URL - " + longUrl);
        MeldaBexRequest meldabexRequest = RequestFactory.create(longUrl);
        MeldaBexHeaderFetchAgent meldabexHeaderFetchAgent = new MeldaBexHeaderFetchAgent(meldabexRequest, 908234798);
        // Returns the GroundControl builder for this agent on the default executor. Its result
        // type is the HeaderResponseWrapper that the agent produces.
        return GroundControl.bgAgent(AgentExecutor.getDefault(), meldabexHeaderFetchAgent);
    }
}
