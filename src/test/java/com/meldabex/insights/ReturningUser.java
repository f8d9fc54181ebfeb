package com.meldabex.insights;

import com.meldabex.stubserver.StubServer;

import org.junit.rules.ExternalResource;

/**
 * Each test starts as a returning user's new process (past onboarding) with the stand-in backend running; after it,
 * the screens it opened are closed and the backend stops. Use as {@code @Rule public final ReturningUser session}.
 */
public class ReturningUser extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() {
        AppDriver.newProcessOfReturningUser();
        // Started after the new process is set up; after() reverses the order, closing the screens
        // before stopping the server.
        server = StubServer.start(StubServer.settingsPort());
    }

    @Override
    protected void after() {
        AppDriver.closeAll();
        server.stop();
    }
}
