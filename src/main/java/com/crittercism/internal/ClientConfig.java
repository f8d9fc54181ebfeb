// The app's Crittercism identity, sent with every report.
package com.crittercism.internal;

public final class ClientConfig {
    public String appId;
    public String appVersion;
}
