// A finished user flow (a timed, named piece of user activity) with the app info it is reported under.
package com.crittercism.internal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserFlowEvent implements Event {
    /**
     * Taken from the shared counter at construction, so creation order sets event order. readFile
     * replaces it with the stored number, so a reloaded flow keeps its place.
     */
    String sequenceNumber = SessionIds.IdType.nextSequenceNumber();
    public UUID uuid = UUID.randomUUID();
    public AppInfo appInfo;
    public String name;
    public int flowType;
    public int state;
    public long startTime;
    public long endTime;
    public long timeoutMillis;
    /**
     * These fields are boxed so that absence can be told from zero. A null field is written with
     * put, which leaves the key out, and readFile maps the missing key back to null.
     */
    public Integer value;
    public Long activeTimeMillis;
    public UUID crashId;
    /**
     * Defaults to 1.0 for flows built in code; a stored flow must carry rate, or readFile fails.
     */
    public float rate = 1.0f;

    @Override
    public Object toJson() {
        throw new UnsupportedOperationException("remove toJSON");
    }

    @Override
    public String getSequenceNumber() {
        return sequenceNumber;
    }

    /** Writes a user flow as JSON and reads it back under the current app info. */
    public static final class UserFlowCodec implements FileReaders.FileReader {
        /**
         * Attached to every flow read back, since the file holds no app info; each such flow
         * shares this one object.
         */
        private final AppInfo appInfo;

        public UserFlowCodec(AppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public void write(Event event, OutputStream outputStream) throws IOException {
            UserFlowEvent flow = (UserFlowEvent) event;
            try {
                // Written as one UTF-8 JSON object. name must be non-null, or its key is dropped
                // and readFile later fails on getString("name").
                outputStream.write(new JSONObject().put("sequenceNumber", flow.sequenceNumber).put("uuid", flow.uuid.toString())
                        .put("name", flow.name).put("flowType", flow.flowType).put("state", flow.state)
                        .put("startTime", flow.startTime).put("endTime", flow.endTime).put("timeoutMillis", flow.timeoutMillis)
                        .put("value", flow.value).put("activeTimeMillis", flow.activeTimeMillis)
                        .put("crashId", flow.crashId == null ? null : flow.crashId.toString()).put("rate", flow.rate)
                        .toString().getBytes("UTF8"));
            } catch (JSONException e) {
                // Only the message is carried into the IOException; the JSONException is not
                // attached as its cause.
                throw new IOException(e.getMessage());
            }
        }

        @Override
        public Event readFile(File inputFile) {
            try {
                JSONObject json = new JSONObject(FileUtils.readFileAsString(inputFile));
                UserFlowEvent flow = new UserFlowEvent();
                flow.appInfo = appInfo;
                flow.sequenceNumber = json.getString("sequenceNumber");
                flow.uuid = UUID.fromString(json.getString("uuid"));
                flow.name = json.getString("name");
                flow.flowType = json.getInt("flowType");
                flow.state = json.getInt("state");
                flow.startTime = json.getLong("startTime");
                flow.endTime = json.getLong("endTime");
                flow.timeoutMillis = json.getLong("timeoutMillis");
                flow.value = json.has("value") ? json.getInt("value") : null;
                flow.activeTimeMillis = json.has("activeTimeMillis") ? json.getLong("activeTimeMillis") : null;
                flow.crashId = json.has("crashId") ? UUID.fromString(json.getString("crashId")) : null;
                flow.rate = (float) json.getDouble("rate");
                return flow;
            } catch (IOException | JSONException e) {
                // Read and JSON failures become an unchecked exception naming the file; a
                // malformed UUID instead throws IllegalArgumentException from fromString.
                throw new IllegalStateException("unreadable user flow " + inputFile, e);
            }
        }
    }
}
