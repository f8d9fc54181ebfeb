// The recorder a monitored stream switches to after recording failed; it records nothing.
package com.crittercism.internal;

public final class Recorders {

    public static final StreamRecorder errorRecorder = new StreamRecorder() {
        @Override public void recordByte(int oneByte) { }
        @Override public void recordBytes(byte[] bytes, int offset, int length) { }
        @Override public void finish() { }
    };

    private Recorders() {
    }
}
