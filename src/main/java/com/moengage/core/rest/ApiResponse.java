/*
 * An HTTP status code with the response body text, which may be null.
 */
package com.moengage.core.rest;

public class ApiResponse {
    public final int responseCode;
    public final String body;

    public ApiResponse(int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }
}
