package com.lanberix.funcell.common.sdk.api.volley;

/**
 * Base class for all errors of a request; a server error keeps the response it failed with.
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        // The message is "HTTP " plus the status, so 404 gives "HTTP 404". The response must not
        // be null.
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
