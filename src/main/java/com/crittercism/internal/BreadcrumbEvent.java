/*
 * Models one breadcrumb event, a named, typed and timestamped marker tied to a ClientState, and
 * also carries a set of HTTP network statistics fields. Breadcrumbs are made through a staged
 * builder whose step interfaces force the order app state, session state, type, name. After that,
 * build() merges the two configs into a ClientState and stamps the time. BreadcrumbCodec stores an
 * event as one UTF-8 JSON object and reads it back, accepting only data version 2.0.0. Each event
 * takes a sequence number from its field initializer, which a file read then replaces with the
 * stored one.
 */
package com.crittercism.internal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** A breadcrumb. */
public final class BreadcrumbEvent implements Event {
    /** See {@link ClientState} */
    public ClientState clientState;

    /** UUID REQUIRED */
    public UUID eventId;

    /** Time since the epoch in milliseconds, REQUIRED */
    public long timestampMillis;

    /** The breadcrumb type {@link BreadcrumbType}, REQUIRED */
    public int breadcrumbType;

    /** The name of the breadcrumb. */
    public String name;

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
     * Builder path: gives the event a fresh random id, while the sequence number, data version and
     * default rate 1.0 come from the field initializers, which run before this body.
     */
    BreadcrumbEvent(ClientState state, int breadcrumbType, String name, long timestamp) {
        this.eventId = UUID.randomUUID();
        this.clientState = state;
        this.breadcrumbType = breadcrumbType;
        this.name = name;
        this.timestampMillis = timestamp;
    }

    /**
     * The field initializers still run here, so dataVersion stays 2.0.0, while
     * BreadcrumbCodec.readFile overwrites the sequence number and rate with stored values.
     */
    BreadcrumbEvent() {
        // used when reading an event back from a file
    }

    // Network statistics of an HTTP call (endpoint breadcrumbs)
    public String httpMethod;
    public int statusCode;
    public String connectionInfo;
    public RequestExtras extra;
    public OptionalData optionalData;
    public Object payload;
    public EventDetails details = new EventDetails();
    /**
     * Set by startRequest; startResponse subtracts it from the response time to get latency.
     */
    public long startTimeMillis;
    public long latency;
    public long requestBytes;
    public long responseBytes;
    public Exception error;
    private String url;

    /**
     * Only the URL is set, so eventId, clientState and breadcrumbType keep their defaults (null,
     * null, 0) unless assigned later.
     */
    BreadcrumbEvent(String url) {
        this.url = url;
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setMethod(String method) { httpMethod = method; }
    public void setBytesSent(long bytes) { requestBytes = bytes; }
    public void setBytesReceived(long bytes) { responseBytes = bytes; }
    public void setStartTime(long startTimeMillis) { this.startTimeMillis = startTimeMillis; }
    public void setLatency(long latency) { this.latency = latency; }
    public void setTimestamp(long timestamp) { timestampMillis = timestamp; }
    public void setOptionalData(OptionalData optionalData) { this.optionalData = optionalData; }
    public void setError(Exception error) { this.error = error; }

    /**
     * Must run before startResponse, otherwise startTimeMillis is 0 and latency equals the whole
     * epoch time.
     */
    public void startRequest() {
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * The response time also becomes the event timestamp; e.g. start 1000 and response 1250 give
     * timestampMillis 1250 and latency 250.
     */
    public void startResponse() {
        timestampMillis = System.currentTimeMillis();
        latency = timestampMillis - startTimeMillis;
    }

    /** What a network statistics event was recorded for. */
    public static final class EventType {
        public static final int LOG_ENDPOINT = 1;
        public static final int INPUT_STREAM_FINISHED = 2;
        public static final int PARSING_INPUT_STREAM_LOG_ERROR = 3;
    }

    /**
     * Gives an explicit timestamp from the Date, so build() does not fall back to the clock.
     */
    public static BreadcrumbBuilder sessionStart(ClientConfig clientConfig, AppConfig appConfig, Date timestamp) {
        return builder()
                .setAppState(clientConfig)
                .setSessionState(appConfig)
                .setBreadcrumbType(BreadcrumbType.SESSION)
                .setName("Session Start")
                .setTimestamp(timestamp.getTime());
    }

    public static BreadcrumbBuilder connectionChange(ClientConfig clientConfig, AppConfig appConfig, int connectionType, String connectionName) {
        String msg;
        // Type 4 yields "Connection lost: name" and any other type yields "Connection gained:
        // name".
        if (connectionType == 4) {
            msg = "Connection lost: " + connectionName;
        } else {
            msg = "Connection gained: " + connectionName;
        }
        // No timestamp is set on this chain, so build() stamps the event with the clock time when
        // it runs.
        return builder()
                .setAppState(clientConfig)
                .setSessionState(appConfig)
                .setBreadcrumbType(BreadcrumbType.CONNECTION)
                .setName(msg);
    }

    /**
     * Returned as the first stage, so a caller must call setAppState, setSessionState,
     * setBreadcrumbType and setName in turn before build() or setTimestamp are reachable.
     */
    public static AppStateSetter builder() {
        return new BreadcrumbBuilder();
    }

    /**
     * Events are serialized only through BreadcrumbCodec; this always throws.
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
     * Options for breadcrumbs
     */
    public static final class BreadcrumbType {
        public static final int CONNECTION = 1;
        public static final int SESSION = 2;
        public static final int USER = 3;

        /**
         * Order matters: BreadcrumbCodec stores the type minus one and reads it back as an index
         * into this array, so position i must hold the value i+1.
         */
        private static final int[] ALL_TYPES = {CONNECTION, SESSION, USER};

        /**
         * Returns a copy so callers cannot change the shared array that readFile indexes into.
         */
        public static int[] values() {
            return ALL_TYPES.clone();
        }

        private BreadcrumbType() {
            //not instantiable
        }
    }
    
    /**
     * Names longer than this are cut by BreadcrumbBuilder.setName.
     */
    private static final int MAX_BREADCRUMB_LENGTH = 255;

    /**
     * One mutable object implements every stage, and each setter returns this typed as the next
     * stage.
     */
    public static final class BreadcrumbBuilder implements SessionStateSetter, AppStateSetter, BreadcrumbTypeSetter, MessageSetter {
        private ClientConfig appState;
        private AppConfig sessionState;
        private int breadcrumbType;
        private String name;
        /**
         * Boxed so that null means not set, which makes build() use the clock time.
         */
        private Long timestamp;

        BreadcrumbBuilder() {
            //explicit constructor
        }

        /**
         * @param timestamp timestamp to set, in millis 
         */
        public BreadcrumbBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public SessionStateSetter setAppState(ClientConfig appState) {
            this.appState = appState;
            return this;
        }

        @Override
        public BreadcrumbTypeSetter setSessionState(AppConfig sessionState) {
            this.sessionState = sessionState;
            return this;
        }

        public BreadcrumbEvent build() {
            // Combines the client and app configs captured by the first two stages into the
            // event's ClientState.
            ClientState clientState = new ClientState.ClientStateBuilder().withClientConfig(appState).withAppConfig(sessionState).build();
            // Without setTimestamp the event is stamped when build() runs, not when the builder
            // was made.
            if (timestamp == null) {
            	timestamp = TimeFormats.CLOCK.getTimeMillis();
            }
            return new BreadcrumbEvent(clientState, breadcrumbType, name, timestamp);
        }

        @Override
        public BreadcrumbBuilder setName(String name) {
            // e.g. a 300-char name keeps its first 255 chars and the error log records length 300;
            // a null name throws NullPointerException here.
            if (name.length() > MAX_BREADCRUMB_LENGTH) {
                String truncated = name.substring(0, MAX_BREADCRUMB_LENGTH);
                CrittercismLog.debug("breadcrumb exceeded max chars");
                CrittercismLog.error("truncating a breadcrumb of length " + name.length() + " which exceeded max chars " + MAX_BREADCRUMB_LENGTH);
                name = truncated;
            }
            this.name = name;
            return this;
        }

        @Override
        public MessageSetter setBreadcrumbType(int breadCrumbType) {
            this.breadcrumbType = breadCrumbType;
            return this;
        }
    }

    /**
     * Stage interfaces: each returns the next one, which fixes the call order at compile time.
     */
    public interface AppStateSetter {
        SessionStateSetter setAppState(ClientConfig appState);
    }

    public interface SessionStateSetter {
        BreadcrumbTypeSetter setSessionState(AppConfig sessionState);
    }

    public interface BreadcrumbTypeSetter {
        MessageSetter setBreadcrumbType(int breadCrumbType);
    }

    public interface MessageSetter {
        BreadcrumbBuilder setName(String name);
    }

    public static final class BreadcrumbCodec implements FileReaders.FileReader {
        @Override
        public Event readFile(File inputFile) {
            // The inner try turns JSONException into IOException, and the outer one rethrows any
            // Throwable unchanged via sneakyThrow, so an IOException can escape although readFile
            // does not declare it.
            try {
                try {
                    String json;
                    BreadcrumbEvent breadcrumbEvent;
                    json = FileUtils.readFileAsString(inputFile);
                    JSONObject eventJson = new JSONObject(json);
                    String dataVersion = eventJson.getString("dataVersion");
                    // A missing dataVersion throws JSONException, reported as IOException; an
                    // unknown version is rejected before any other field is read.
                    if ("2.0.0".equals(dataVersion)) {
                        breadcrumbEvent = new BreadcrumbEvent();
                        breadcrumbEvent.sequenceNumber = eventJson.getString("sequenceNumber");
                        breadcrumbEvent.eventId = UUID.fromString(eventJson.getString("eventId"));
                        breadcrumbEvent.timestampMillis = eventJson.getLong("timestampMillis");
                        breadcrumbEvent.rate = (float) eventJson.getDouble("rate");
                        breadcrumbEvent.clientState = ClientState.deserialize(eventJson.getString("clientState"));
                        // The stored value is an index, e.g. 0 maps back to CONNECTION (1); an
                        // index outside 0..2 throws ArrayIndexOutOfBoundsException, which is
                        // passed on unchanged.
                        breadcrumbEvent.breadcrumbType = BreadcrumbType.values()[eventJson.getInt("breadcrumbType")];
                        breadcrumbEvent.name = eventJson.getString("name");
                    } else {
                        throw new IOException("unsupported data version: generic breadcrumb " + dataVersion);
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
            // Any other Event type throws ClassCastException here.
            BreadcrumbEvent breadcrumbEvent = (BreadcrumbEvent) event;
            try {
                JSONObject fileJson = new JSONObject();
                // Only these core fields are written; none of the network statistics fields are
                // stored.
                fileJson.put("dataVersion", breadcrumbEvent.dataVersion);
                fileJson.put("sequenceNumber", breadcrumbEvent.sequenceNumber);
                fileJson.put("eventId", breadcrumbEvent.eventId.toString());
                fileJson.put("timestampMillis", breadcrumbEvent.timestampMillis);
                fileJson.put("rate", breadcrumbEvent.rate);
                fileJson.put("clientState", ClientState.serialize(breadcrumbEvent.clientState));
                // Stored zero-based to match the index read in readFile, so CONNECTION (1) is
                // written as 0.
                fileJson.put("breadcrumbType", breadcrumbEvent.breadcrumbType - 1);
                fileJson.put("name", breadcrumbEvent.name);

                // Writes the whole object as one UTF-8 JSON text; the stream is neither flushed
                // nor closed here.
                outputStream.write(fileJson.toString().getBytes("UTF8"));
            } catch (JSONException e) {
                throw new IOException(e.getMessage());
            }
        }

        /** Rethrows a checked exception without declaring it. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site and the cast is erased at
            // runtime, so the original exception is thrown unwrapped; the return type only lets
            // callers write throw.
            throw (T) thrown;
        }

    }

}
