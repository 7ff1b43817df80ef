/*
 * Opens a connection for the request's URI and applies the 10-second timeouts, the method and the
 * headers. It writes any body as UTF-8 JSON and reads the whole response into an ApiResponse. Once
 * opened, the connection is disconnected even when a step throws.
 */
package com.moengage.core.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a NetworkRequest over HttpURLConnection. It blocks, so it is called from TaskManager's
 * worker thread, never from the main thread.
 */
public class RestClient {
    private static final int TIMEOUT_MILLIS = 10000;

    public static ApiResponse execute(NetworkRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.method.name());
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type they gave.
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes from 400 up come on the error stream, because getInputStream throws for them.
            // A 404 therefore still yields an ApiResponse with its body, not an exception.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new ApiResponse(code, read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null, for example when the server sent no body; the response
        // then has a null body.
        if (in == null) return null;
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
