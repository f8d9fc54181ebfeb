// A monitored HTTP stream that its StreamRecorder reports the parsed request/response to.
package com.crittercism.internal;

public interface RecordingStream {
    StreamRecorder getRecorder();

    void setRecorder(StreamRecorder recorder);

    StreamRecorder createRecorder();

    void startRequest(String method, String path);

    void setStatusCode(int statusCode);

    void setMethod(String method);

    String getUrl();

    void finishStats(int byteCount);
}
