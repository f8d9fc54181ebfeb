/*
 * Records one finished HTTP call: URL, method, start and end times, bytes in each direction and
 * the response code, together with the ClientState. Stage interfaces fix the builder's call order
 * as app state, session state, net error. NetEventCodec writes each event as a UTF-8 JSON object
 * and reads back only data version 2.0.0, rejecting any other with IOException.
 */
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

    /**
     * Fresh random id per event; startTime and endTime are stored as given, with no check that end
     * follows start.
     */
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

    /**
     * Filled by NetEventCodec.readFile, which replaces the initializer's sequence number and rate
     * with stored values.
     */
    private NetEvent() {
        // used when reading an event back from a file
    }

    /**
     * Always throws; NetEventCodec is the serialization path.
     */
    @Override
    public Object toJson() {
        throw new UnsupportedOperationException("remove toJSON");
    }

    @Override
    public String getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Each stage returns the next, so app state, session state and net error must be set in that
     * order.
     */
    public interface NetEventAppStateSetter {
        NetEventSessionStateSetter setAppState(ClientConfig appState);
    }

    public interface NetEventSessionStateSetter {
        NetEventDetailsSetter setSessionState(AppConfig sessionState);
    }

    /**
     * The last stage returns the full builder.
     */
    public interface NetEventDetailsSetter {
        NetEventBuilder setNetError(NetError netError);
    }

    /**
     * One mutable object stands behind every stage, and each setter returns this.
     */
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
            // The inner catch turns JSONException into IOException, and the outer catch rethrows
            // any Throwable unchanged via sneakyThrow.
            try {
                try {
                    String json;
                    NetEvent netEvent;
                    json = FileUtils.readFileAsString(inputFile);
                    JSONObject eventJson = new JSONObject(json);
                    String dataVersion = eventJson.getString("dataVersion");
                    // Any other version fails before fields are read, and within 2.0.0 every key
                    // is required, so a missing one throws JSONException.
                    if ("2.0.0".equals(dataVersion)) {
                        netEvent = new NetEvent();
                        netEvent.sequenceNumber = eventJson.getString("sequenceNumber");
                        netEvent.eventId = UUID.fromString(eventJson.getString("eventId"));
                        netEvent.timestampMillis = eventJson.getLong("timestampMillis");
                        // Written from a float and read as a double, so it is narrowed back to
                        // float.
                        netEvent.rate = (float) eventJson.getDouble("rate");
                        netEvent.clientState = ClientState.deserialize(eventJson.getString("clientState"));
                        netEvent.url = eventJson.getString("url");
                        // Key names here must match those in write exactly, e.g. requestMethod and
                        // responseCode.
                        netEvent.requestMethod = eventJson.getString("requestMethod");
                        netEvent.startTime = eventJson.getLong("startTime");
                        netEvent.endTime = eventJson.getLong("endTime");
                        netEvent.bytesReceived = eventJson.getLong("bytesReceived");
                        netEvent.bytesSent = eventJson.getLong("bytesSent");
                        netEvent.responseCode = eventJson.getInt("responseCode");
                    } else {
                        throw new IOException("unsupported data version: generic net event " + dataVersion);
                    }
                    return netEvent;
                } catch (JSONException e) {
                    throw new IOException(e.getMessage());
                }
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        @Override
        public void write(Event event, OutputStream outputStream) throws IOException {
            // Throws ClassCastException for any other Event type.
            NetEvent netEvent = (NetEvent) event;
            try {
                JSONObject fileJson = new JSONObject();
                fileJson.put("dataVersion", netEvent.dataVersion);
                fileJson.put("sequenceNumber", netEvent.sequenceNumber);
                // eventId must be non-null; it is stored as its string form and parsed back with
                // UUID.fromString.
                fileJson.put("eventId", netEvent.eventId.toString());
                fileJson.put("timestampMillis", netEvent.timestampMillis);
                fileJson.put("rate", netEvent.rate);
                fileJson.put("clientState", ClientState.serialize(netEvent.clientState));
                fileJson.put("url", netEvent.url);
                fileJson.put("requestMethod", netEvent.requestMethod);
                fileJson.put("startTime", netEvent.startTime);
                fileJson.put("endTime", netEvent.endTime);
                fileJson.put("bytesReceived", netEvent.bytesReceived);
                fileJson.put("bytesSent", netEvent.bytesSent);
                fileJson.put("responseCode", netEvent.responseCode);

                // Encoded as UTF-8; the stream is neither flushed nor closed here.
                outputStream.write(fileJson.toString().getBytes("UTF8"));
            } catch (JSONException e) {
                throw new IOException(e.getMessage());
            }
        }

        /** Rethrows a checked exception without declaring it. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site, so checked exceptions pass
            // through undeclared and unwrapped.
            throw (T) thrown;
        }

    }

}
