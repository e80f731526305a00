package com.uc.webview.export.internal;

public final class SDKFactory {
    /**
     * Set by the browser core; null until then.
     */
    public static BusinessInfoHandler businessInfoHandler;

    /**
     * Receives the business info that cd delivers to the browser core.
     */
    public interface BusinessInfoHandler {
        /**
         * value is null for an item without value_type; a string_array value arrives as a list.
         */
        void updateBussinessInfo(int infoType, int operateType, String key, Object value);
    }
}
