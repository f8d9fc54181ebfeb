// Stand-in for com.crittercism.internal.InstrumentationException (Crittercism SDK internal, no registry
// serves it): thrown when a part of the app cannot be instrumented.
package com.crittercism.internal;

public final class InstrumentationException extends Exception {
    public InstrumentationException(String message, Throwable cause) {
        super(message, cause);
    }
}
