// Records an outgoing HTTP request: parses the request line ("METHOD PATH HTTP/1.1") and counts the bytes.
package com.crittercism.internal;

public class RecorderAdapter implements StreamRecorder {
    final RecordingStream stream;
    private final StringBuilder firstLine = new StringBuilder();
    private boolean firstLineDone;
    private int byteCount;

    public RecorderAdapter(RecordingStream stream) {
        this.stream = stream;
    }

    @Override
    public void recordByte(int oneByte) {
        // Negative values come only from a direct call, because recordBytes masks each byte to
        // 0..255.
        if (oneByte < 0) {
            return; // end of stream
        }
        byteCount++;
        // Bytes after the request line are counted but not parsed.
        if (firstLineDone) {
            return;
        }
        if (oneByte == '\n') {
            firstLineDone = true;
            // For "GET /a HTTP/1.1\r\n", trim drops the \r and split gives GET, /a and HTTP/1.1;
            // only the method and path are passed on.
            onFirstLine(firstLine.toString().trim().split(" "));
        } else {
            firstLine.append((char) oneByte);
        }
    }

    @Override
    public void recordBytes(byte[] bytes, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            recordByte(bytes[i] & 0xff);
        }
    }

    @Override
    public void finish() {
        // Reports the total number of bytes seen, request line included.
        stream.finishStats(byteCount);
    }

    void onFirstLine(String[] parts) {
        // A line without a space, such as an empty one, gives a single part and therefore a null
        // path.
        stream.startRequest(parts[0], parts.length > 1 ? parts[1] : null);
    }
}
