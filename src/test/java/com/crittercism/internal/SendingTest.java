package com.crittercism.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crittercism.app.Crittercism;
import com.google.gson.JsonObject;
import com.meldabex.insights.AppDriver;
import com.meldabex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stored user flows go to the stub server's intake in batches; what it accepted is removed, a failed send kept. */
@RunWith(RobolectricTestRunner.class)
public class SendingTest {

    private StubServer server;
    private EventRecorder recorder;
    /**
     * The reply listener may add from another thread while waitFor reads here; a copy-on-write
     * list takes both without locking.
     */
    private final List<Integer> replies = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() {
        server = StubServer.start(StubServer.settingsPort());
        recorder = Crittercism.recorder();
        // Collects the status of every reply the sender gets: 503 while the intake is unavailable,
        // 0 when no connection was made.
        recorder.userFlowSender.listener = response -> replies.add(response.statusCode);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static UserFlowEvent flow(String name) {
        UserFlowEvent flow = new UserFlowEvent();
        flow.name = name;
        flow.flowType = 1;
        flow.state = 6;
        // Starts 2000 ms before the end, so the storedUserFlows test expects elapsed_time_millis
        // of 2000, give or take 100.
        flow.startTime = System.currentTimeMillis() - 2000;
        flow.endTime = System.currentTimeMillis();
        flow.timeoutMillis = 60000;
        return flow;
    }

    @Test
    public void storedUserFlowsAreSentToTheIntakeAndRemoved() {
        recorder.userFlows.add(flow("Save article"));
        // Both must hold: the intake got the flow and the store is empty, because a flow is
        // removed only after it was accepted.
        assertTrue(AppDriver.waitFor(() -> server.intakeEvents().size() == 1 && !recorder.userFlows.hasEvents(), 10000));
        JsonObject event = server.intakeEvents().get(0);
        assertEquals("user_flow", event.get("type").getAsString());
        JsonObject attributes = event.getAsJsonObject("attributes");
        assertEquals("Save article", attributes.get("name").getAsString());
        assertEquals("meldabex-insights-android", attributes.get("app_id").getAsString());
        assertEquals(2000, attributes.get("elapsed_time_millis").getAsLong(), 100);
    }

    @Test
    public void aFailedSendIsKeptAndSentAgainWithTheNextBatch() {
        server.setIntakeUnavailable(true);
        recorder.userFlows.add(flow("Search"));
        assertTrue(AppDriver.waitFor(() -> replies.contains(503), 10000));
        // The flow refused with 503 is still stored.
        assertEquals(1, recorder.userFlows.getEvents().size());

        server.setIntakeUnavailable(false);
        recorder.userFlows.add(flow("Share"));
        // Two intake events: the kept "Search" goes out in the same batch as the new "Share".
        assertTrue(AppDriver.waitFor(() -> server.intakeEvents().size() == 2 && !recorder.userFlows.hasEvents(), 10000));
    }

    @Test
    public void aSendThatCannotConnectIsKeptToo() {
        server.stop();
        recorder.userFlows.add(flow("Search"));
        assertTrue(AppDriver.waitFor(() -> replies.contains(0), 10000));

        // Restarts on the same settings port, so the sender reaches it again without being
        // reconfigured.
        server = StubServer.start(StubServer.settingsPort());
        recorder.userFlows.add(flow("Share"));
        assertTrue(AppDriver.waitFor(() -> server.intakeEvents().size() == 2 && !recorder.userFlows.hasEvents(), 10000));
    }
}
