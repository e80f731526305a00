/*
 * Treats null and zero-length strings as empty; " " is not empty.
 */
package com.uc.webview.export.internal.utility;

public final class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
