package com.lanberix.funcell.common.sdk.api.volley;

/**
 * Status code and raw body of a response from the network.
 */
public class NetworkResponse {
    /** The HTTP status code. */
    public final int statusCode;

    /** Raw data from this response. */
    public final byte[] data;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        // The array is kept as given, not copied; every holder shares it.
        this.data = data;
    }
}
