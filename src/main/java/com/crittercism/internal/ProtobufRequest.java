// Builds a request whose body is an EventMessage.Events payload.
package com.crittercism.internal;

import com.crittercism.pblf.EventMessage;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class ProtobufRequest {

    private ProtobufRequest() {
    }

    public static final class HttpRequestBuilder {
        public URL url;
        public EventMessage.Events payload;
        /**
         * Filled by withHeaders. Repeated calls merge, and a later value replaces an earlier one
         * for the same name.
         */
        private final Map<String, String> headers = new HashMap<String, String>();

        public HttpRequestBuilder withHeaders(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public HttpRequest build() {
            HttpRequest request = new HttpRequest();
            request.url = url;
            // The builder's own map is handed over, and Content-Type is put after the caller's
            // headers, so it overrides any Content-Type the caller gave.
            request.headers = headers;
            request.headers.put("Content-Type", "application/json; charset=utf-8");
            // payload must be set before build is called, or this line throws
            // NullPointerException.
            request.body = payload.toByteArray();
            return request;
        }
    }
}
