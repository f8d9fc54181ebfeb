/*
 * Wraps an OutputStream so each write goes to the wrapped stream first and is then passed to a
 * StreamRecorder, which is a RecorderAdapter by default. startRequest creates or reuses one
 * BreadcrumbEvent, fills in the method and path, and queues it on the StreamStatsHolder.
 * finishStats only sets the sent byte count and drops the event; nothing reaches an EventRecorder
 * here.
 */
package com.crittercism.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A wrapper class for OutputStreams that passes written data to a {@link StreamRecorder}.
 */
public final class MonitoredOutputStream extends OutputStream
 implements RecordingStream {

    private StreamStatsHolder statsHolder;
    private StreamRecorder recorder;
    /**
     * Event for the request being written; it is created on demand and cleared by finishStats.
     */
    private BreadcrumbEvent stats;

    OutputStream out;

    public MonitoredOutputStream(OutputStream out, StreamStatsHolder statsHolder) {
        this.out = out;
        this.statsHolder = statsHolder;
        recorder = createRecorder();
    }

    @Override
    public StreamRecorder getRecorder() {
        return recorder;
    }

    @Override
    public void setRecorder(StreamRecorder recorder) {
        this.recorder = recorder;
    }

    private BreadcrumbEvent currentStats() {
        if (stats == null) {
            stats = statsHolder.createStats();
        }

        return stats;
    }

    @Override
    public void startRequest(String method, String path) {
        BreadcrumbEvent stats = currentStats();

        stats.startRequest();
        stats.httpMethod = method;
        // Clears any payload left on a reused event.
        stats.payload = null;
        EventDetails details = stats.details;
        if (path != null) {
           details.path = path;
        }

        // The event is queued before any body bytes are counted; finishStats later sets the byte
        // total on this same object.
        statsHolder.queueStats(stats);
    }

    @Override
    public StreamRecorder createRecorder() {
        return new RecorderAdapter(this);
    }

    @Override
    public void setStatusCode(int statusCode) {
        // nop
    }

    @Override
    public void setMethod(String method) {
        BreadcrumbEvent stats = currentStats();
        if (stats != null) {
            stats.setMethod(method);
        }
    }

    @Override
    public String getUrl() {
        BreadcrumbEvent stats = currentStats();
        return (stats == null) ? null : stats.httpMethod;
    }

    @Override
    public void finishStats(int byteCount) {
        // Swapping the field to null first means a later call with no new request leaves this
        // event untouched.
        BreadcrumbEvent stats = this.stats;
        this.stats = null;

        if (stats != null) {
            stats.setBytesSent(byteCount);
        }
    }

    @Override
    public void close() throws IOException {
        // An exception from recorder.finish is not caught here, so out.close is then not reached.
        recorder.finish();
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(int oneByte) throws IOException {
        // The write happens before recording, so a failure of the wrapped stream throws before any
        // byte is recorded.
        out.write(oneByte);
        try {
            recorder.recordByte(oneByte);
        }
        catch (ThreadDeath td) {
            throw td;
        }
        catch (Throwable t) {
            CrittercismLog.error(t);
            recorder = Recorders.errorRecorder;
        }
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        out.write(bytes);
        // For a null array only the wrapped stream's write runs, and the recorder is skipped.
        if (bytes != null) {
            writeToRecorder(bytes, 0, bytes.length);
        }
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        out.write(bytes, offset, length);
        if (bytes != null) {
            writeToRecorder(bytes, offset, length);
        }
    }

    private void writeToRecorder(byte[] bytes, int start, int length) {
        try {
            recorder.recordBytes(bytes, start, length);
        }
        catch (ThreadDeath td) {
            throw td;
        }
        catch (Throwable t) {
            CrittercismLog.error(t);
            recorder = Recorders.errorRecorder;
        }
    }
}
