// Whether the event protocol version this SDK sends matches the server's supported-versions regex.
package com.crittercism.internal;

public final class ProtocolSupport {
    static final String PROTOCOL_VERSION = "2.3.0";

    public final boolean isSupported;

    public ProtocolSupport(String supportedVersionsRegex) {
        isSupported = supportedVersionsRegex != null && PROTOCOL_VERSION.matches(supportedVersionsRegex);
    }
}
