package com.uc.webview.export.internal.cloudconfig;

import java.util.ArrayList;

/**
 * The middleware's cd store, handed in through ConsumerRegistry.
 */
public interface CdDataAccessor {
    /**
     * The cd records whose field key has the given value.
     */
    ArrayList<Object> query(String key, String value);

    /**
     * One field of a record returned by query.
     */
    Object getValue(Object record, String key);
}
