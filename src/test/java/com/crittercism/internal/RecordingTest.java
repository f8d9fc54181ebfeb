package com.crittercism.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.crittercism.app.Crittercism;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Logged requests and monitored HTTP streams become network events in the store. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @Test
    public void aLoggedRequestIsStoredAsANetworkEvent() {
        EventRecorder recorder = Crittercism.recorder();
        // The method is passed lowercase and is expected back as "GET".
        new NetworkRequestLogger(recorder, RuntimeEnvironment.getApplication()).logRequest("get", "http://127.0.0.1:18089/config",
                System.currentTimeMillis() - 50, 120, 3400, 200, null);

        NetEvent event = (NetEvent) recorder.network.getEvents().get(0);
        assertEquals("GET", event.requestMethod);
        assertEquals("http://127.0.0.1:18089/config", event.url);
        assertEquals(120, event.bytesSent);
        assertEquals(3400, event.bytesReceived);
        assertEquals(200, event.responseCode);
    }

    @Test
    public void monitoredStreamsCountTheBytesOfARequestAndItsResponse() throws IOException {
        EventRecorder recorder = Crittercism.recorder();
        StreamStatsHolder holder = new StreamStatsHolder();
        OutputStream out = new MonitoredOutputStream(new ByteArrayOutputStream(), holder);
        out.write("POST /intake HTTP/1.1\r\n\r\nabc".getBytes(StandardCharsets.US_ASCII));
        out.close();
        InputStream in = new MonitoredInputStream(new ByteArrayInputStream("HTTP/1.1 202 Accepted\r\n\r\nok".getBytes(StandardCharsets.US_ASCII)), holder, recorder);
        // The response is read to the end before close so every byte is counted.
        while (in.read() != -1) { }
        in.close();

        NetEvent event = (NetEvent) recorder.network.getEvents().get(0);
        assertEquals("POST", event.requestMethod);
        // The url is the path taken from the request line, not a full URL.
        assertEquals("/intake", event.url);
        assertEquals(202, event.responseCode);
        // "POST /intake HTTP/1.1" is 21 bytes, plus 4 for the blank line and 3 for "abc", which
        // makes 28.
        assertEquals(28, event.bytesSent);
        // "HTTP/1.1 202 Accepted" is 21 bytes, plus 4 for the blank line and 2 for "ok", which
        // makes 27.
        assertEquals(27, event.bytesReceived);
    }

    @Test
    public void theLoggerRejectsNullMethodOrUrlAndNegativeSizesOrLatency() {
        EventRecorder recorder = Crittercism.recorder();
        NetworkRequestLogger logger = new NetworkRequestLogger(recorder, RuntimeEnvironment.getApplication());
        long start = System.currentTimeMillis() - 50;
        logger.logRequest(null, "http://127.0.0.1/a", start, 1, 1, 200, null);
        logger.logRequest("GET", null, start, 1, 1, 200, null);
        logger.logRequest("GET", "http://127.0.0.1/a", start, -1, 1, 200, null);
        logger.logRequest("GET", "http://127.0.0.1/a", start, 1, -1, 200, null);
        // A start time 60 s in the future gives a negative latency, which is also rejected.
        logger.logRequest("GET", "http://127.0.0.1/a", System.currentTimeMillis() + 60000, 1, 1, 200, null);
        // None of the five calls may store an event.
        assertFalse(recorder.network.hasEvents());
    }
}
