package com.lanberix.funcell.common.sdk.api.volley;

/**
 * A cache of responses; nothing is cached yet, so only the entry type is declared.
 */
public interface Cache {

    /** Data and metadata for one cached response. */
    class Entry {
    }
}
