package com.braravan.app.aptet;

/**
 * Build settings. This is a debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
