// Stand-in for Snooper (com.prateekj.snooper), an HTTP call inspector no registry serves here:
// OkHttp interceptor that records every call (method, url, status) with AndroidSnooper.
package com.prateekj.snooper.okhttp;

import com.prateekj.snooper.AndroidSnooper;
import com.prateekj.snooper.networksnooper.model.HttpCall;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SnooperInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int status = -1;
        try {
            Response response = chain.proceed(request);
            status = response.code();
            return response;
        } finally {
            AndroidSnooper.Companion.getInstance().record(new HttpCall(request.method(), request.url().toString(), status));
        }
    }
}
