// Stand-in for Snooper (com.prateekj.snooper), an HTTP call inspector no registry serves here:
// one recorded HTTP call.
package com.prateekj.snooper.networksnooper.model;

public class HttpCall {

    private final String mMethod;
    private final String mUrl;
    private final int mStatusCode;

    public HttpCall(String method, String url, int statusCode) {
        mMethod = method;
        mUrl = url;
        mStatusCode = statusCode;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String toString() {
        return mMethod + " " + mUrl + " -> " + mStatusCode;
    }
}
