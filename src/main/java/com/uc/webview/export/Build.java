package com.uc.webview.export;

/**
 * TIME is what a disable stores under "_switch"; a different TIME restarts cd enabled.
 */
public final class Build {
    /**
     * This build's time; each release sets a new one.
     */
    public static final String TIME = "2026-12-12 20:22:29";
}
