// Stand-in for com.crittercism.internal.ClientConfig (Crittercism SDK internal, no registry serves it):
// the app's Crittercism identity, sent with every report.
package com.crittercism.internal;

public final class ClientConfig {
    public String appId;
    public String appVersion;
}
