// Sees the bytes passing through a monitored HTTP stream.
package com.crittercism.internal;

public interface StreamRecorder {
    void recordByte(int oneByte);

    void recordBytes(byte[] bytes, int offset, int length);

    void finish();
}
