/*
 * Static access to a single private SharedPreferences file that stores cloud config values across
 * restarts. initialize must run first; until then reads return false or null and writes do
 * nothing. putValue writes a key only when PreferenceSchema declares it, converting by the
 * declared type. PreferenceSyncCallback mirrors every schema key from ConsumerRegistry and removes
 * those that cd no longer has. removeAll clears the file when cd is disabled; otherwise it
 * notifies the callbacks of stored keys that cd lacks, then removes those keys.
 */
package com.uc.webview.export.internal.cloudconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.uc.webview.export.internal.utility.Log;
import com.uc.webview.export.internal.utility.StringUtil;

import java.util.Map;

/**
 * cd相关属性的SharedPreferences读写
 *
 */
public final class CdPreferences {

    /**
     * Set only by initialize and shared by every method, and each method checks it for null before
     * touching storage.
     */
    private static Context appContext;

    /**
     * 初始化，保存应用的Context
     */
    public static void initialize(Context context) {
        Log.d("CDPreferences", "initialize context: " + context);
        // Keeps the application context, so the static field does not hold on to a shorter-lived
        // context.
        appContext = context.getApplicationContext();
    }

    /**
     * 是否有这个key
     */
    public static boolean containsKey(String key) {
        Log.d("CDPreferences", "contains key: " + key);
        if (appContext == null) {
            return false;
        }
        SharedPreferences sp = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        if (sp.contains(key)) {
            Log.d("CDPreferences", "contains return " + true);
            return true;
        }
        return false;
    }

    /**
     * 删除某一个属性
     */
    public static void remove(String key) {
        Log.d("CDPreferences", "remove key: " + key );
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        if (sp.contains(key)) {
            SharedPreferences.Editor edit = sp.edit();
            edit.remove(key);
            // apply writes to disk asynchronously, but the in-memory map changes at once, so later
            // reads in this process see the removal.
            edit.apply();
            Log.d("CDPreferences", "remove done");
        }
    }

    /**
     * 获得某属性的布尔值
     */
    public static boolean getBoolean(String key) {
        Log.d("CDPreferences", "getBoolean key: " + key);
        if (appContext == null) {
            return false;
        }
        SharedPreferences sp = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        // Checks contains first, so a missing key and a stored false both give false.
        if (sp.contains(key)) {
            Log.d("CDPreferences", "getBoolean value: " + sp.getBoolean(key, false));
            return sp.getBoolean(key, false);
        }
        return false;
    }

    /**
     * 获得某属性的字符串
     */
    public static String getString(String key) {
        Log.d("CDPreferences", "getString key: " + key);
        if (appContext == null) {
            return null;
        }
        SharedPreferences sp = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        // A missing key gives null, while a present key gives its string, so callers can tell
        // absent from stored.
        if (sp.contains(key)) {
            Log.d("CDPreferences", "getString value: " + sp.getString(key, ""));
            return sp.getString(key, "");
        }
        return null;
    }

    /**
     * 存入某属性的布尔值
     */
    private static void putBoolean(String key, boolean value) {
        Log.d("CDPreferences", "putBoolean key: " + key + " value: " + value);
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.apply();
        Log.d("CDPreferences", "putBoolean done");
    }

    /**
     * 存入某属性的字符串
     */
    public static void putString(String key, String value) {
        Log.d("CDPreferences", "putString key: " + key + " value: " + value);
        if (appContext == null) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.apply();
        Log.d("CDPreferences", "putString done");
    }

    public static void putValue(String key, Object value) {
        Log.d("CDPreferences", "putValue key: " + key + " value: " + value);
        // Keys outside the schema are ignored entirely.
        if (PreferenceSchema.schema.containsKey(key)) {
            Log.d("CDPreferences", "putValue key value type: " + PreferenceSchema.schema.get(key));
            if (PreferenceSchema.ValueType.BOOLEAN == PreferenceSchema.schema.get(key)) {
                if (value instanceof Boolean) {
                    putBoolean(key, (boolean) value);
                } else if (value instanceof String) {
                    // Only the exact strings "true" and "false" are written. Anything else, such
                    // as "TRUE" or "1", leaves the stored value unchanged.
                    if ("true".equals(value)) {
                        putBoolean(key, true);
                    } else if ("false".equals(value)) {
                        putBoolean(key, false);
                    }
                }
            } else if (PreferenceSchema.ValueType.STRING == PreferenceSchema.schema.get(key)) {
                // The string written is read again from ConsumerRegistry for this key rather than
                // taken from value, and an empty result keeps the old stored string.
                String stringValue = ConsumerRegistry.getInstance().getString(key);
                Log.d("CDPreferences", "putValue string value: " + stringValue);
                if (!StringUtil.isEmpty(stringValue)) {
                    putString(key, stringValue);
                }
            }
        }
    }

    /**
     * 回调，遍历schema的每一个节点，从cd中获得值并保存
     */
    public static final class PreferenceSyncCallback implements ValueCallback<Bundle> {
        @Override
        public void onReceiveValue(Bundle bundle) {
            Log.d("CDPreferences", "onReceiveValue bundle: " + bundle );
            // When cd is disabled, the stored copies are left untouched.
            if (!ConsumerRegistry.isCdEnabled()) {
                return;
            }
            try {
                // Any throw ends the loop, so schema keys after the failing one keep their old
                // stored state until the next sync.
                for (Map.Entry<String, PreferenceSchema.ValueType> item : PreferenceSchema.schema.entrySet()) {
                    if (ConsumerRegistry.getInstance().hasKey(item.getKey())) {
                        CdPreferences.putValue(item.getKey(), ConsumerRegistry.getInstance().getString(item.getKey()));
                    } else {
                        remove(item.getKey());
                    }
                }
            } catch(Throwable e) {
                Log.d("CDPreferences", "onReceiveValue cd exception : " + e);
            }
        }
    }

    public static void removeAll() {
        Log.d("CDPreferences", "removePreference");
        try {
            // When cd is disabled, the whole file is wiped, including keys outside the schema.
            if (!ConsumerRegistry.isCdEnabled()) {
                Log.d("CDPreferences", "clear");
                if (appContext != null) {
                    SharedPreferences sp = appContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
                    sp.edit().clear().apply();
                }
                return;
            }
            // This must run before the removal pass: it relies on containsKey, which would be
            // false once the key is gone. A null is passed so each listener learns that its value
            // no longer comes from cd.
            for (Map.Entry<String, PreferenceSchema.ValueType> item : PreferenceSchema.schema.entrySet()) {
                if (containsKey(item.getKey()) && !ConsumerRegistry.getInstance().hasKey(item.getKey())) {
                    if (ConsumerRegistry.getInstance().getCallback(item.getKey()) != null) {
                        ConsumerRegistry.getInstance().getCallback(item.getKey()).onReceiveValue(null);
                    }
                }
            }
            // Removes every schema key that cd lacks, whether or not a callback was notified
            // above.
            for (Map.Entry<String, PreferenceSchema.ValueType> item : PreferenceSchema.schema.entrySet()) {
                if (!ConsumerRegistry.getInstance().hasKey(item.getKey())) {
                    remove(item.getKey());
                }
            }
        } catch(Throwable e) {
            Log.d("CDPreferences", "removePreference cd exception : " + e);
        }
    }
}
