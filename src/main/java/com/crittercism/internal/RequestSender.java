// Posts a report request with HttpURLConnection.
package com.crittercism.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public final class RequestSender {
    /**
     * The timeout applies to both connecting and reading, so each phase can stall for up to 15
     * seconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public Response send(ProtocolHeaders request) {
        Response response = new Response();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(request.body);
            out.close();
            // getResponseCode waits for the reply; a 4xx or 5xx status comes back as a code, not
            // as an exception.
            response.statusCode = connection.getResponseCode();
        } catch (IOException e) {
            // On failure statusCode stays 0 and the exception is returned rather than thrown, so
            // callers must check both fields.
            response.exception = e;
        } finally {
            if (connection != null) {
                // Runs after both success and failure, so the connection is released before the
                // response is returned.
                connection.disconnect();
            }
        }
        return response;
    }
}
