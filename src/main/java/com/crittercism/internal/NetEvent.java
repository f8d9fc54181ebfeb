package com.crittercism.internal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an HTTP call.
 */
public final class NetEvent implements Event {
    /** See {@link ClientState} */
    public ClientState clientState;

    /** UUID REQUIRED */
    public UUID eventId;

    /** Time since the epoch in milliseconds REQUIRED */
    public long timestampMillis;

    /**
     * URL REQUIRED
     */
    public String url;

    /**
     * Request method REQUIRED
     */
    public String requestMethod;

    /**
     * Start time
     */
    public long startTime;

    /**
     * End time
     */
    public long endTime;

    /**
     * Bytes Received
     */
    public long bytesReceived;

    /**
     * Bytes Sent
     */
    public long bytesSent;

    /**
     * Response Code REQUIRED
     */
    public int responseCode;

    /** Data Version REQUIRED */
    String dataVersion = "2.0.0";
    
    /**
     * Sample rate
     */
    public float rate = 1.0f;

    /**
     * The sequence number that indicates how old is this event, compared to other events.
     */
    String sequenceNumber = SessionIds.IdType.nextSequenceNumber();

    public NetEvent(long timestampMillis, ClientState clientState, String url, String requestMethod, long startTime, long endTime, long bytesReceived, long bytesSent, int responseCode) {
        this.eventId = UUID.randomUUID();
        this.timestampMillis = timestampMillis;
        this.clientState = clientState;
        this.url = url;
        this.requestMethod = requestMethod;
        this.startTime = startTime;
        this.endTime = endTime;
        this.bytesReceived = bytesReceived;
        this.bytesSent = bytesSent;
        this.responseCode = responseCode;
    }

    private NetEvent() {
        // used when reading an event back from a file
    }

    @Override
    public Object toJson() {
        throw new UnsupportedOperationException("remove toJSON");
    }

    @Override
    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public interface NetEventAppStateSetter {
        NetEventSessionStateSetter setAppState(ClientConfig appState);
    }

    public interface NetEventSessionStateSetter {
        NetEventDetailsSetter setSessionState(AppConfig sessionState);
    }

    public interface NetEventDetailsSetter {
        NetEventBuilder setNetError(NetError netError);
    }

    public static final class NetEventBuilder implements NetEventSessionStateSetter, NetEventAppStateSetter, NetEventDetailsSetter {
        public NetError netError;
        public Long timestamp;
        public ClientConfig appState;
        public AppConfig sessionState;

        @Override
        public NetEventBuilder setNetError(NetError netError) {
            this.netError = netError;
            return this;
        }

        @Override
        public NetEventDetailsSetter setSessionState(AppConfig sessionState) {
            this.sessionState = sessionState;
            return this;
        }

        @Override
        public NetEventSessionStateSetter setAppState(ClientConfig appState) {
            this.appState = appState;
            return this;
        }
    }

    public static final class NetEventCodec implements FileReaders.FileReader {
        @Override
        public Event readFile(File inputFile) {
            try {
                try {
                    String json;
                    NetEvent breadcrumbEvent;
                    json = FileUtils.readFileAsString(inputFile);
                    JSONObject crashEventJSON = new JSONObject(json);
                    String dataVersion = crashEventJSON.getString("dataVersion");
                    if ("2.0.0".equals(dataVersion)) {
                        breadcrumbEvent = new NetEvent();
                        breadcrumbEvent.sequenceNumber = crashEventJSON.getString("sequenceNumber");
                        breadcrumbEvent.eventId = UUID.fromString(crashEventJSON.getString("eventId"));
                        breadcrumbEvent.timestampMillis = crashEventJSON.getLong("timestampMillis");
                        breadcrumbEvent.rate = (float) crashEventJSON.getDouble("rate");
                        breadcrumbEvent.clientState = ClientState.deserialize(crashEventJSON.getString("clientState"));
                        breadcrumbEvent.url = crashEventJSON.getString("url");
                        breadcrumbEvent.requestMethod = crashEventJSON.getString("requestMethod");
                        breadcrumbEvent.startTime = crashEventJSON.getLong("startTime");
                        breadcrumbEvent.endTime = crashEventJSON.getLong("endTime");
                        breadcrumbEvent.bytesReceived = crashEventJSON.getLong("bytesReceived");
                        breadcrumbEvent.bytesSent = crashEventJSON.getLong("bytesSent");
                        breadcrumbEvent.responseCode = crashEventJSON.getInt("responseCode");
                    } else {
                        throw new IOException(new StringBuilder("unsupported data version: generic net event ").append(dataVersion).toString());
                    }
                    return breadcrumbEvent;
                } catch (JSONException e) {
                    throw new IOException(e.getMessage());
                }
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        @Override
        public void write(Event event, OutputStream outputStream) throws IOException {
            NetEvent breadcrumbEvent = (NetEvent) event;
            try {
                JSONObject fileJson = new JSONObject();
                fileJson.put("dataVersion", breadcrumbEvent.dataVersion);
                fileJson.put("sequenceNumber", breadcrumbEvent.sequenceNumber);
                fileJson.put("eventId", breadcrumbEvent.eventId.toString());
                fileJson.put("timestampMillis", breadcrumbEvent.timestampMillis);
                fileJson.put("rate", breadcrumbEvent.rate);
                fileJson.put("clientState", ClientState.serialize(breadcrumbEvent.clientState));
                fileJson.put("url", breadcrumbEvent.url);
                fileJson.put("requestMethod", breadcrumbEvent.requestMethod);
                fileJson.put("startTime", breadcrumbEvent.startTime);
                fileJson.put("endTime", breadcrumbEvent.endTime);
                fileJson.put("bytesReceived", breadcrumbEvent.bytesReceived);
                fileJson.put("bytesSent", breadcrumbEvent.bytesSent);
                fileJson.put("responseCode", breadcrumbEvent.responseCode);

                outputStream.write(fileJson.toString().getBytes("UTF8"));
            } catch (JSONException e) {
                throw new IOException(e.getMessage());
            }
        }

        /** Rethrows a checked exception without declaring it. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }

}
