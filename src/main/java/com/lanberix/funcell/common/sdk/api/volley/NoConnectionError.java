/*
 * NetworkError subtype with no added state, built either empty or around a cause.
 */
package com.lanberix.funcell.common.sdk.api.volley;

public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
