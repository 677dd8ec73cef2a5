package com.lanberix.funcell.common.sdk.api.volley;

/**
 * Indicates that there was a server error.
 */
public class ServerError extends VolleyError {
    /**
     * Keeps the server's response so callers can inspect the status and body of the failure.
     */
    public ServerError(NetworkResponse response) {
        super(response);
    }

    public ServerError() {
        super();
    }
}
