/*
 * Wraps an InputStream so each read goes straight to the wrapped stream, and every byte read is
 * also passed to a StreamRecorder, which is a ResponseRecorderAdapter by default. The statistics
 * for each response are held in one BreadcrumbEvent, polled lazily from the StreamStatsHolder.
 * finishStats stores the received byte count, hands the event to the EventRecorder as
 * INPUT_STREAM_FINISHED, and clears it. If the recorder fails, it is swapped for
 * Recorders.errorRecorder and reading continues; read failures are logged as
 * PARSING_INPUT_STREAM_LOG_ERROR and then rethrown.
 */
package com.crittercism.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * A wrapper class for {@code InputStream}s to keep track of data being read. Finishing a
 * response passes its stats to the {@link EventRecorder}.
 */
public final class MonitoredInputStream extends InputStream
 implements RecordingStream {

    private StreamStatsHolder statsHolder;
    /**
     * Event for the response now being read; it is null until first needed and becomes null again
     * after finishStats.
     */
    private BreadcrumbEvent stats;
    InputStream in;
    private EventRecorder statsRecorder;
    private StreamRecorder recorder;

    public MonitoredInputStream(InputStream in, StreamStatsHolder statsHolder, EventRecorder statsRecorder) {
        this.in = in;
        this.statsHolder = statsHolder;
        this.statsRecorder = statsRecorder;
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

    @Override
    public StreamRecorder createRecorder() {
        return new ResponseRecorderAdapter(this);
    }

    /**
     * Polls at most once per response, because a non-null event is reused until finishStats clears
     * it. It throws IllegalStateException when the holder has nothing queued, which logError
     * catches.
     */
    private BreadcrumbEvent currentStats() {
        if (stats == null) {
            stats = statsHolder.pollStats();
        }

        if (stats == null) {
            throw new IllegalStateException("No statistics were queued up.");
        }
        return stats;
    }

    @Override
    public void startRequest(String method, String path) {
        // nop
    }

    @Override
    public void setStatusCode(int statusCode) {
        // May poll the holder, so this throws IllegalStateException if no request event was
        // queued.
        BreadcrumbEvent stats = currentStats();
        stats.startResponse();
        stats.statusCode = statusCode;
    }

    @Override
    public void setMethod(String method) {
        // nop
    }

    @Override
    public String getUrl() {
        BreadcrumbEvent stats = currentStats();
        return stats.httpMethod;
    }

    @Override
    public void finishStats(int responseLength) {
        BreadcrumbEvent oldStats = stats;
        BreadcrumbEvent newStats = null;

        if (oldStats != null) {

            int statusCode = oldStats.statusCode;
            // A 1xx status is followed by the real response, so a fresh event that carries over
            // the URL, start time, bytes sent and method becomes current instead of polling again.
            // For example, status 100 records the interim event, and the next setStatusCode fills
            // the copy.
            if (statusCode >= 100 && statusCode < 200) {
                // XXX - hack for continue requests
                newStats = new BreadcrumbEvent(oldStats.getUrl());
                newStats.setStartTime(oldStats.startTimeMillis);
                newStats.setBytesSent(oldStats.requestBytes);
                newStats.httpMethod = oldStats.httpMethod;
            }

            oldStats.setBytesReceived(responseLength);
            statsRecorder.record(oldStats, BreadcrumbEvent.EventType.INPUT_STREAM_FINISHED);
        }

        // This is null for any status outside 100-199, so the next response polls a new event.
        stats = newStats;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        // A recorder failure is logged and not thrown, so the wrapped stream is still closed.
        try {
            recorder.finish();
        }
        catch (ThreadDeath td) {
            // ThreadDeath is rethrown so the catch-all below does not swallow a thread stop.
            throw td;
        }
        catch (Throwable t) {
            CrittercismLog.error(t);
        }

        in.close();
    }

    @Override
    public void mark(int limit) {
        in.mark(limit);
    }

    @Override
    public boolean markSupported() {
        return in.markSupported();
    }

    @Override
    public int read() throws IOException {
        int read;

        try {
            // At end of stream this is -1, and that value is still passed to recordByte.
            read = in.read();
        } catch (IOException e) {
            logError(e);
            throw e;
        }

        try {
            recorder.recordByte(read);
        }
        catch (ThreadDeath td) {
            throw td;
        }
        catch (IllegalStateException ise) {
            // The broken recorder is replaced without logging; later bytes go to errorRecorder,
            // and reading is unaffected.
            recorder = Recorders.errorRecorder;
        }
        catch (Throwable t) {
            recorder = Recorders.errorRecorder;
            CrittercismLog.error(t);
        }

        return read;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        int read;

        try {
            read = in.read(bytes);
        } catch (IOException e) {
            logError(e);
            throw e;
        }

        // At end of stream read is -1, and that count is forwarded unchanged as the length.
        recordBytes(bytes, 0, read);
        return read;
    }

    @Override
    public int read(byte[] bytes, int offset, int limit) throws IOException {
        int read;

        try {
            read = in.read(bytes, offset, limit);
        } catch (IOException e) {
            logError(e);
            throw e;
        }

        // Only the filled range, from offset to offset+read, is recorded, not the whole buffer.
        recordBytes(bytes, offset, read);
        return read;
    }

    @Override
    public synchronized void reset() throws IOException {
        in.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return in.skip(byteCount);
    }

    /**
     * Any recorder error disables recording for the rest of the stream instead of failing the
     * caller's read.
     */
    private void recordBytes(byte[] bytes, int offset, int limit) {
        try {
            recorder.recordBytes(bytes, offset, limit);
        }
        catch (ThreadDeath td) {
            throw td;
        }
        catch (IllegalStateException ise) {
            recorder = Recorders.errorRecorder;
        }
        catch (Throwable t) {
            recorder = Recorders.errorRecorder;
            CrittercismLog.error(t);
        }
    }

    /**
     * Attaches the read failure to the current event and records it at once. The event stays
     * current, so a later finishStats would record the same event again.
     */
    private void logError(Exception e) {
        try {
            BreadcrumbEvent stats = currentStats();
            stats.setError(e);
            statsRecorder.record(stats, BreadcrumbEvent.EventType.PARSING_INPUT_STREAM_LOG_ERROR);
        }
        catch (ThreadDeath td) {
            throw td;
        }
        catch (IllegalStateException ise) {
            // no statistics were queued; the caller still rethrows the original exception
        }
        catch (Throwable t) {
            CrittercismLog.error(t);
        }
    }
}
