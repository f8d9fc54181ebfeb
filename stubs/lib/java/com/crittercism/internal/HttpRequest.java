// Stand-in for com.crittercism.internal.HttpRequest (Crittercism SDK internal, no registry serves it):
// a report request posted by RequestSender.
package com.crittercism.internal;

public class HttpRequest extends ProtocolHeaders {
}
