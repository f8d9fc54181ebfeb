// App, device and network facts attached to reports, and the API host they go to.
package com.crittercism.internal;

import java.net.URL;

public final class AppInfo {
    public URL hostUrl;
    public String appId;
    public String appVersion;
    public int appVersionCode;
    public String appName;
    public String deviceUuid;
    public String deviceModel;
    public String libraryVersion;
    public String systemName;
    public String systemVersion;
    public String userName;
    public String carrier;
    public int mcc;
    public int mnc;
    public String locale;
}
