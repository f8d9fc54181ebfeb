/*
 * Captures an app crash from a Throwable: its name, message, printed stack trace, a suspect index,
 * a ThrowableInfo form, the erred thread id and, when supplied, the stacks of other threads.
 * CrashEventBuilder's stage interfaces fix the order app state, session state, throwable, erred
 * thread. build(ClientState) then derives all text and thread data from the throwable and the
 * stack map, and stamps the time. CrashEventCodec writes the event's dataVersion, 2.1.0 by
 * default, and reads both 2.0.0 and 2.1.0, where the older form has no stack trace text.
 */
package com.crittercism.internal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an app error caused by a throwable, with its stack trace and
 * optionally the stacks of all threads in the process.
 */
public final class CrashEvent implements Event {
	/**
	 * Index from FileUtils.getSuspectIndex, boxed and written to JSON as a number.
	 */
	Integer suspect;

    /**
     * Time since the epoch REQUIRED
     */
    public long timestampMillis;

    /**
     * ClientState REQUIRED
     */
    public ClientState clientState;

    /**
     * Name of the throwable. REQUIRED
     */
    public String name;

    /**
     * REQUIRED
     */
    public String reason;

    /**
     * Printed stack trace; null for events read from data version 2.0.0.
     */
    public String stacktraceStr;
    
    /**
     * ThrowableInfo REQUIRED
     */
    ThrowableInfo throwable;

    /**
     * Event Id REQUIRED
     */
    public UUID eventId;

    /**
     * Thread ID associated with error. REQUIRED
     */
    public Long erredThread;

    /**
     * Thread information for all threads in the process. May be null. OPTIONAL
     */
    public List<ThreadInfo> threads;

    /**
     * Data Version REQUIRED
     */
    String dataVersion = "2.1.0";
    
    /**
     * Sample rate
     */
    public float rate = 1.0f;

    /**
     * The sequence number that indicates how old is this event, compared to other events.
     */
    String sequenceNumber = SessionIds.IdType.nextSequenceNumber();

    /**
     * Gives each new crash a fresh random id, and every other value comes ready from the builder.
     */
    CrashEvent(long timestampMillis, ClientState clientState, String name, String reason, String stacktraceStr, ThrowableInfo throwable, Integer suspect, Long erredThread, List<ThreadInfo> threads) {
        eventId = UUID.randomUUID();
        this.timestampMillis = timestampMillis;
        this.clientState = clientState;
        this.name = name;
        this.reason = reason;
        this.stacktraceStr = stacktraceStr;
        this.throwable = throwable;
        this.suspect = suspect;
        this.erredThread = erredThread;
        this.threads = threads;
    }

    /**
     * Field initializers still run, so an event read from a 2.0.0 file carries dataVersion 2.1.0
     * and is written back as 2.1.0.
     */
    private CrashEvent() {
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

    /**
     * Implements every stage; setTimestamp and build(ClientState) are reached on the
     * CrashEventBuilder that setErredThread returns.
     */
    public static final class CrashEventBuilder implements ThrowableSetter, SessionStateSetter, AppStateSetter, ErredThreadSetter {
        private Long timestamp;
        public ClientConfig appState;
        public AppConfig sessionState;
        /**
         * Stays null unless setErredThread is called.
         */
        private Long erredThreadId = null;
        private Throwable throwable;
        /**
         * Public and set outside the stage chain; while it is null, build() records no thread
         * list.
         */
        public Map<Thread, StackTraceElement[]> threadStacks = null;

        CrashEventBuilder() {
            //explicit constructor
        }

        /**
         * Requires setThrowable first: every text field is derived from the throwable, and a null
         * one throws NullPointerException.
         */
        public CrashEvent build(ClientState cs) {
            if (timestamp == null) {
            	timestamp = TimeFormats.CLOCK.getTimeMillis();
            }

            String exceptionName = FileUtils.getThrowableName(throwable);
            String msg = throwable.getMessage();
            // A throwable without a message gets an empty reason, never null.
            if (msg == null) {
                msg = "";
            }
            String reason = msg;
            int suspect = FileUtils.getSuspectIndex(throwable);
            // printStackTrace into a StringWriter captures the full trace text, causes included,
            // as one string.
            StringWriter errors = new StringWriter();
            PrintWriter writer = new PrintWriter(errors);
            throwable.printStackTrace(writer);
            String stacktraceStr = errors.toString();
            // This local shadows the field: it holds the ThrowableInfo form, while this.throwable
            // stays the original Throwable.
            ThrowableInfo throwable = FileUtils.toThrowableInfo(this.throwable);
            
            
            // Thread states are only included when thread stacks were captured.
        	List<ThreadInfo> threads = null;
        	// e.g. a map of three threads yields three ThreadInfo entries in the map's iteration
        	// order, and an empty map yields an empty list, which differs from null.
        	if (this.threadStacks != null) {
        		threads = new ArrayList<ThreadInfo>();
        		for (Map.Entry<Thread, StackTraceElement[]> e : this.threadStacks.entrySet())
                {
        			Thread thread = e.getKey();
        			StackTraceElement[] stack = e.getValue();
        			// The builder only holds the thread and its stack; name, id and state are read
        			// from the Thread at this moment.
        			ThreadInfo.ThreadInfoBuilder tib = new ThreadInfo.ThreadInfoBuilder().setThread(thread).setStackTrace(stack);
        			String threadName = tib.thread.getName();
        		    long threadId = tib.thread.getId();
        		    // This is the Thread.State enum name, e.g. RUNNABLE or BLOCKED.
        		    String threadState = tib.thread.getState().name();
        			threads.add(new ThreadInfo(threadName, threadId, threadState, tib.stackTrace));
                }
        	}
            // erredThreadId is still null here if setErredThread was skipped.
            return new CrashEvent(timestamp, cs, exceptionName, reason, stacktraceStr, throwable, suspect, erredThreadId, threads);
        }

        @Override
        public CrashEventBuilder setErredThread(long threadId) {
            this.erredThreadId = threadId;
            return this;
        }

        @Override
        public ErredThreadSetter setThrowable(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        @Override
        public ThrowableSetter setSessionState(AppConfig sessionState) {
            this.sessionState = sessionState;
            return this;
        }

        @Override
        public SessionStateSetter setAppState(ClientConfig appState) {
            this.appState = appState;
            return this;
        }

        /**
         * @param timestamp timestamp to set, in millis 
         */
        public CrashEventBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }

    /**
     * Stage interfaces: each returns the next one, so the setters must be called in this order.
     */
    public interface AppStateSetter {
        SessionStateSetter setAppState(ClientConfig appState);
    }

    public interface SessionStateSetter {
        ThrowableSetter setSessionState(AppConfig sessionState);
    }

    public interface ThrowableSetter {
        ErredThreadSetter setThrowable(Throwable throwable);
    }

    public interface ErredThreadSetter {
        CrashEventBuilder setErredThread(long erredThread);
    }

    public static final class CrashEventCodec implements FileReaders.FileReader {
        @Override
        public Event readFile(File inputFile) {
            // The inner try maps JSONException to IOException, and the outer one rethrows
            // everything via sneakyThrow without wrapping.
            try {
                String json;
                CrashEvent crashEvent;
                try {
                	
                    json = FileUtils.readFileAsString(inputFile);
                    JSONObject crashEventJSON = new JSONObject(json);
                    String dataVersion = crashEventJSON.getString("dataVersion");
                    // Version 2.0.0 has no stack trace text, so stacktraceStr stays null as
                    // parseEvent leaves it.
                    if ("2.0.0".equals(dataVersion)) {
                    	crashEvent = parseEvent(crashEventJSON);
                    } else if ("2.1.0".equals(dataVersion)) {
                        crashEvent = parseEvent(crashEventJSON);
                        // A missing key gives null; the key is absent when the event was written
                        // with a null stacktraceStr, because org.json's put drops a key whose
                        // value is null.
                        crashEvent.stacktraceStr = crashEventJSON.optString("stacktraceStr", null);
                    } else {
                        throw new IOException("unsupported data version: generic app error " + dataVersion);
                    }
                    return crashEvent;
                } catch (JSONException e) {
                    throw new IOException(e.getMessage());
                }
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }
        
        /**
         * Shared by both versions: reads each field they have in common, and every key except
         * threads is required.
         */
        private static CrashEvent parseEvent(JSONObject json) throws IOException, JSONException {
        	CrashEvent crashEvent = new CrashEvent();
            crashEvent.sequenceNumber = json.getString("sequenceNumber");
            crashEvent.eventId = UUID.fromString(json.getString("eventId"));
            crashEvent.timestampMillis = json.getLong("timestampMillis");
            crashEvent.rate = (float) json.getDouble("rate");
            crashEvent.clientState = ClientState.deserialize(json.getString("clientState"));
            crashEvent.name = json.getString("name");
            crashEvent.reason = json.getString("reason");
            // getInt and getLong throw JSONException if the key is missing or not numeric, and
            // readFile reports that as IOException.
            crashEvent.suspect = json.getInt("suspect");
            crashEvent.erredThread = json.getLong("erredThread");
            crashEvent.throwable = ThrowableInfo.deserialize(json.getString("throwable"));
            // isNull is true for a missing key or a JSON null, and both give a null list.
            if (!json.isNull("threads")) {
                List<ThreadInfo> threads = new ArrayList<ThreadInfo>();
                JSONArray jsonArray = json.getJSONArray("threads");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is itself a serialized ThreadInfo string, not a nested JSON
                    // object.
                    threads.add(ThreadInfo.deserialize(jsonArray.getString(i)));
                }
                crashEvent.threads = threads;
            } else {
                crashEvent.threads = null;
            }
            // Cleared here so that the version decides the value; readFile sets it again for
            // 2.1.0.
            crashEvent.stacktraceStr = null;
            return crashEvent;
        }

        @Override
        public void write(Event event, OutputStream outputStream) throws IOException {
            CrashEvent crashEvent = (CrashEvent) event;
            try {
                JSONObject fileJson = new JSONObject();
                fileJson.put("dataVersion", crashEvent.dataVersion);
                fileJson.put("sequenceNumber", crashEvent.sequenceNumber);
                fileJson.put("eventId", crashEvent.eventId.toString());
                fileJson.put("timestampMillis", crashEvent.timestampMillis);
                fileJson.put("rate", crashEvent.rate);
                fileJson.put("clientState", ClientState.serialize(crashEvent.clientState));
                fileJson.put("name", crashEvent.name);
                fileJson.put("reason", crashEvent.reason);
                // A null value leaves this key out of the JSON, and optString on read turns that
                // back into null.
                fileJson.put("stacktraceStr", crashEvent.stacktraceStr);
                fileJson.put("suspect", crashEvent.suspect);
                fileJson.put("erredThread", crashEvent.erredThread);
                fileJson.put("throwable", ThrowableInfo.serialize(crashEvent.throwable));
                // No threads key is written for a null list, which parseEvent reads back as null;
                // an empty list is written as [].
                if (crashEvent.threads != null) {
                	JSONArray jsonArray = new JSONArray();
                    for (ThreadInfo threadInfoItem : crashEvent.threads) {
                        jsonArray.put(ThreadInfo.serialize(threadInfoItem));
                    }
                    fileJson.put("threads", jsonArray);
                }
                // Encoded as UTF-8; the stream is neither flushed nor closed here.
                outputStream.write(fileJson.toString().getBytes("UTF8"));
            } catch (JSONException e) {
                throw new IOException(e.getMessage());
            }
        }

        /** Rethrows a checked exception without declaring it. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call, so checked exceptions pass through
            // undeclared; the cast has no runtime effect.
            throw (T) thrown;
        }

    }

}
