// The SDK's fixed log texts.
package com.crittercism.internal;

public enum LogMessage {
    /**
     * This is the text getMessage returns; renaming the constant leaves the logged words
     * unchanged.
     */
    StrictModeSessionId("Crittercism reads its session settings from disk on the main thread; StrictMode may report a disk read.");

    private final String message;

    LogMessage(String message) { this.message = message; }
    public String getMessage() { return message; }
}
