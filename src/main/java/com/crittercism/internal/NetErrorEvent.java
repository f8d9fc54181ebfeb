/*
 * Records a failed HTTP request: URL, method, bytes sent and an error given as a table and a code,
 * along with the ClientState at that time. Staged builder interfaces fix the call order app state,
 * session state, net error. NetErrorCodec stores each event as one UTF-8 JSON object and reads it
 * back, accepting only data version 2.0.0 and rejecting others with IOException.
 */
package com.crittercism.internal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A network error during an HTTP request.
 */
public final class NetErrorEvent implements Event {
    /** See {@link ClientState} */
    public ClientState clientState;

    /** Network Error Table REQUIRED */
    public int errorTable;

    /** Error Code REQUIRED */
    public int errorCode;

    /** URL REQUIRED */
    public String url;

    /** HTTP Method REQUIRED */
    public String httpMethod;

    /** Bytes Sent REQUIRED */
    public long bytesSent;

    /** UUID REQUIRED */
    public UUID eventId;

    /** Time since the epoch REQUIRED */
    public long timestampMillis;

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
     * @param timestampMillis time since the epoch in millis
     */
    public NetErrorEvent(long timestampMillis, ClientState clientState, String url, String httpMethod, long bytesSent, int errorTable, int errorCode) {
        // Each event gets a fresh random id, while the sequence number, rate 1.0 and data version
        // come from the field initializers.
        this.eventId = UUID.randomUUID();
        this.timestampMillis = timestampMillis;
        this.clientState = clientState;
        this.url = url;
        this.httpMethod = httpMethod;
        this.bytesSent = bytesSent;
        this.errorTable = errorTable;
        this.errorCode = errorCode;
    }

    /**
     * Filled by NetErrorCodec.readFile, which overwrites the initializer's sequence number and
     * rate with stored values.
     */
    private NetErrorEvent() {
        // used when reading an event back from a file
    }

    /**
     * Events are serialized only through NetErrorCodec; this always throws.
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
     * Stage interfaces: each setter returns the next stage, so app state, then session state, then
     * the net error must be set.
     */
    public interface NetErrorAppStateSetter {
        NetErrorSessionStateSetter setAppState(ClientConfig appState);
    }

    public interface NetErrorSessionStateSetter {
        NetErrorSetter setSessionState(AppConfig sessionState);
    }

    public interface NetErrorSetter {
        NetErrorBuilder setNetError(NetError netError);
    }

    /**
     * One mutable object implements every stage and returns itself, and its public fields expose
     * the values set through the chain.
     */
    public static final class NetErrorBuilder implements NetErrorSessionStateSetter, NetErrorAppStateSetter, NetErrorSetter {
        public NetError netError;
        public Long timestamp;
        public ClientConfig appState;
        public AppConfig sessionState;

        @Override
        public NetErrorBuilder setNetError(NetError netError) {
            this.netError = netError;
            return this;
        }

        @Override
        public NetErrorSetter setSessionState(AppConfig sessionState) {
            this.sessionState = sessionState;
            return this;
        }

        @Override
        public NetErrorSessionStateSetter setAppState(ClientConfig appState) {
            this.appState = appState;
            return this;
        }
    }

    public static final class NetErrorCodec implements FileReaders.FileReader {
        @Override
        public Event readFile(File inputFile) {
            // JSON errors become IOException, and the outer catch rethrows every Throwable
            // unwrapped via sneakyThrow, so callers can receive an undeclared IOException.
            try {
                try {
                    String json;
                    NetErrorEvent netErrorEvent;
                    json = FileUtils.readFileAsString(inputFile);
                    JSONObject eventJson = new JSONObject(json);
                    String dataVersion = eventJson.getString("dataVersion");
                    // Only 2.0.0 is read, and each getter below throws if its key is missing.
                    if ("2.0.0".equals(dataVersion)) {
                        netErrorEvent = new NetErrorEvent();
                        netErrorEvent.sequenceNumber = eventJson.getString("sequenceNumber");
                        netErrorEvent.eventId = UUID.fromString(eventJson.getString("eventId"));
                        netErrorEvent.timestampMillis = eventJson.getLong("timestampMillis");
                        netErrorEvent.rate = (float) eventJson.getDouble("rate");
                        netErrorEvent.clientState = ClientState.deserialize(eventJson.getString("clientState"));
                        netErrorEvent.url = eventJson.getString("url");
                        // The method is stored under the key "method", not "httpMethod"; write
                        // uses the same key.
                        netErrorEvent.httpMethod = eventJson.getString("method");
                        netErrorEvent.bytesSent = eventJson.getLong("bytesSent");
                        netErrorEvent.errorTable = eventJson.getInt("errorTable");
                        netErrorEvent.errorCode = eventJson.getInt("errorCode");
                    } else {
                        throw new IOException("unsupported data version: generic net error " + dataVersion);
                    }
                    return netErrorEvent;
                } catch (JSONException e) {
                    throw new IOException(e.getMessage());
                }
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        @Override
        public void write(Event event, OutputStream outputStream) throws IOException {
            // Any other Event type throws ClassCastException.
            NetErrorEvent netErrorEvent = (NetErrorEvent) event;
            try {
                JSONObject fileJson = new JSONObject();
                fileJson.put("dataVersion", netErrorEvent.dataVersion);
                fileJson.put("sequenceNumber", netErrorEvent.sequenceNumber);
                fileJson.put("eventId", netErrorEvent.eventId.toString());
                fileJson.put("timestampMillis", netErrorEvent.timestampMillis);
                fileJson.put("rate", netErrorEvent.rate);
                // ClientState is nested as its serialized string, which readFile hands back to
                // ClientState.deserialize.
                fileJson.put("clientState", ClientState.serialize(netErrorEvent.clientState));
                fileJson.put("url", netErrorEvent.url);
                fileJson.put("method", netErrorEvent.httpMethod);
                fileJson.put("bytesSent", netErrorEvent.bytesSent);
                fileJson.put("errorTable", netErrorEvent.errorTable);
                fileJson.put("errorCode", netErrorEvent.errorCode);

                // One UTF-8 JSON text; the stream is neither flushed nor closed here.
                outputStream.write(fileJson.toString().getBytes("UTF8"));
            } catch (JSONException e) {
                throw new IOException(e.getMessage());
            }
        }

        /** Rethrows a checked exception without declaring it. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site, so a checked exception is thrown
            // unwrapped and undeclared; the cast has no runtime effect.
            throw (T) thrown;
        }

    }

}
