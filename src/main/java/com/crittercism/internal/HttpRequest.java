// A report request posted by RequestSender.
package com.crittercism.internal;

public class HttpRequest extends ProtocolHeaders {
}
