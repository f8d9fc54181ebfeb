// A report request (URL, headers, body) and the protocol headers every request carries.
package com.crittercism.internal;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class ProtocolHeaders {
    public URL url;
    public Map<String, String> headers;
    public byte[] body;

    public static Map<String, String> create(ClientConfig config) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("CRAppId", config.appId);
        headers.put("CRAppVersion", config.appVersion);
        return headers;
    }
}
