/*
 * Wraps a response body's source so that each read reports the running byte count, the total
 * length and completion to the owning body's listener.
 */
package com.meldabex.insights.http.request;

import com.meldabex.insights.http.utils.ProgressData;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

class ProgressSource extends ForwardingSource {

    final ProgressResponseBody body;

    /**
     * Running total across reads. For example, reads returning 8192, 100, then -1 report 8192,
     * 8292 and 8292, with complete set only on the last.
     */
    long bytesRead = 0;

    ProgressSource(ProgressResponseBody body, Source source) {
        super(source);
        this.body = body;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesReadLong = super.read(sink, byteCount);
        // read() returns the number of bytes read, or -1 if this source is exhausted.
        bytesRead += bytesReadLong != -1 ? bytesReadLong : 0;

        ProgressData progressData = new ProgressData();
        progressData.setBytesComplete(bytesRead);
        progressData.setBytesTotal(body.responseBody.contentLength());
        progressData.setComplete(bytesReadLong == -1);
        // Fired on every read, including the final end-of-stream read.
        body.listener.onProgress(progressData);
        return bytesReadLong;
    }
}
