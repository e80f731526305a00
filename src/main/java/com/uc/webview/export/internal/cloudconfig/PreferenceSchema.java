package com.uc.webview.export.internal.cloudconfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cd keys that CdPreferences keeps in SharedPreferences, with their types.
 */
public final class PreferenceSchema {
    public enum ValueType {
        BOOLEAN,
        STRING
    }

    /**
     * Insertion order is kept, so iteration follows the order below.
     */
    public static final Map<String, ValueType> schema = new LinkedHashMap<String, ValueType>();

    static {
        // putValue ignores keys outside this map.
        schema.put("cd_switch", ValueType.BOOLEAN);
        schema.put("cd_config_version", ValueType.STRING);
    }
}
