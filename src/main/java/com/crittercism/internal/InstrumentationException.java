// Thrown when a part of the app cannot be instrumented.
package com.crittercism.internal;

public final class InstrumentationException extends Exception {
    public InstrumentationException(String message, Throwable cause) {
        super(message, cause);
    }
}
