/*
 * Ties one cd key to a value callback. The constructor registers the callback with
 * ConsumerRegistry, and each cd update rereads the key, falls back to the default and hands the
 * result on.
 */
package com.uc.webview.export.internal.cloudconfig;

import android.os.Bundle;
import android.webkit.ValueCallback;

/**
 * A feature driven by one cd key: on each cd update its callback gets cd's value for the key.
 */
public abstract class CdFeature implements ValueCallback<Bundle> {
    private final String key;
    private final String defaultValue;
    private final ValueCallback<Object> callback;

    protected CdFeature(String key, String defaultValue, ValueCallback<Object> callback) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.callback = callback;
        ConsumerRegistry.getInstance().putCallback(key, callback);
    }

    @Override
    public void onReceiveValue(Bundle bundle) {
        String value = ConsumerRegistry.getInstance().getString(key);
        if (value == null) {
            value = defaultValue;
        }
        // Only BOOLEAN schema keys with exact lowercase text are converted: "false" arrives as
        // Boolean.FALSE, while "TRUE" or "7" stay Strings and a null default stays null.
        if (PreferenceSchema.ValueType.BOOLEAN == PreferenceSchema.schema.get(key)
                && ("true".equals(value) || "false".equals(value))) {
            callback.onReceiveValue(Boolean.valueOf(value));
        } else {
            callback.onReceiveValue(value);
        }
    }
}
