// The outcome of posting a report: HTTP status, or the exception that stopped it.
package com.crittercism.internal;

public final class Response {
    public int statusCode;
    public Exception exception;
}
