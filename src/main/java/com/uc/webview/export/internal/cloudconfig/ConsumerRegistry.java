package com.uc.webview.export.internal.cloudconfig;

import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the cd stores that the middleware hands in, and the callbacks of the cd features.
 */
public final class ConsumerRegistry {
    public enum ConsumerType {
        UC_MIDDLEWARE_CD
    }

    private static final ConsumerRegistry INSTANCE = new ConsumerRegistry();

    private final Map<ConsumerType, CdDataAccessor> consumers = new EnumMap<ConsumerType, CdDataAccessor>(ConsumerType.class);
    private final Map<String, ValueCallback<Object>> callbacks = new HashMap<String, ValueCallback<Object>>();

    public static ConsumerRegistry getInstance() {
        return INSTANCE;
    }

    public static boolean isCdEnabled() {
        return CdSwitch.getInstance().isEnabled();
    }

    /**
     * Called by the middleware to hand in its cd store.
     */
    public void setConsumer(ConsumerType type, CdDataAccessor consumer) {
        // A later call replaces the store; a null store makes every key read as absent.
        consumers.put(type, consumer);
    }

    public CdDataAccessor getConsumer(ConsumerType type) {
        return consumers.get(type);
    }

    /**
     * Whether cd holds a setting record for key.
     */
    public boolean hasKey(String key) {
        return findSetting(key) != null;
    }

    /**
     * The "value" of cd's setting record for key, or null.
     */
    public String getString(String key) {
        Object record = findSetting(key);
        if (record == null) {
            return null;
        }
        // The store's "value" field of the record.
        Object value = getConsumer(ConsumerType.UC_MIDDLEWARE_CD).getValue(record, "value");
        // A non-string value, such as a JSON array, is returned as its text.
        return value == null ? null : value.toString();
    }

    /**
     * One callback per key; a later CdFeature with the same key replaces the earlier one.
     */
    void putCallback(String key, ValueCallback<Object> callback) {
        callbacks.put(key, callback);
    }

    public ValueCallback<Object> getCallback(String key) {
        return callbacks.get(key);
    }

    private Object findSetting(String key) {
        CdDataAccessor consumer = getConsumer(ConsumerType.UC_MIDDLEWARE_CD);
        // Until the middleware hands in a store, every key reads as absent.
        if (consumer == null) {
            return null;
        }
        // Records are matched on their "key" field; with duplicates, only the first one counts.
        ArrayList<Object> records = consumer.query("key", key);
        return records == null || records.isEmpty() ? null : records.get(0);
    }
}
