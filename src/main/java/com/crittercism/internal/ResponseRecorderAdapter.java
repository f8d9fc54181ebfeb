// Records an incoming HTTP response: parses the status line ("HTTP/1.1 200 OK") and counts the bytes.
package com.crittercism.internal;

public final class ResponseRecorderAdapter extends RecorderAdapter {

    public ResponseRecorderAdapter(RecordingStream stream) {
        super(stream);
    }

    @Override
    void onFirstLine(String[] parts) {
        // parts[1] is the status code, e.g. 200 from "HTTP/1.1 200 OK"; a non-numeric code throws
        // NumberFormatException.
        stream.setStatusCode(Integer.parseInt(parts[1]));
    }
}
