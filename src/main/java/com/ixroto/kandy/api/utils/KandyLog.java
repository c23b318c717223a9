/*
 * Static logging gate. Each method writes only when the current level is at or above the level it
 * stands for, puts the global prefix in front of the tag, and passes the message through
 * String.valueOf, so a null message is logged as the text "null". The level and prefix are shared
 * by every caller in the process.
 */
package com.ixroto.kandy.api.utils;

import android.util.Log;

/**
 * The SDK's single logger: writes to android.util.Log with an optional tag prefix.
 * Log level: 0 logs nothing, 1 errors, 2 adds warnings, 3 info, 4 debug, 5 verbose.
 */
public class KandyLog {

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_ERROR = 1;
    public static final int LEVEL_WARNING = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_DEBUG = 4;
    public static final int LEVEL_VERBOSE = 5;

    /**
     * Starts at verbose, so everything is logged until setLogLevel lowers it. Volatile so a level
     * set on one thread is seen by logging calls on other threads right away.
     */
    private static volatile int sLogLevel = LEVEL_VERBOSE;
    private static volatile String sLogPrefix = "";

    /**
     * No range check. A negative level silences all output just like LEVEL_NONE, and any value
     * above 5 behaves like LEVEL_VERBOSE.
     */
    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void setLogPrefix(String prefix) {
        // A null prefix is stored as an empty string, so tag() never builds a tag that starts with
        // "null".
        sLogPrefix = prefix == null ? "" : prefix;
    }

    private static String tag(String tag) {
        return sLogPrefix + tag;
    }

    public static void e(String tag, String msg) {
        // For example, at LEVEL_WARNING (2) this error call writes because 2 >= 1, while d() is
        // skipped because 2 < 4.
        if (sLogLevel >= LEVEL_ERROR) Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLogLevel >= LEVEL_ERROR) Log.e(tag(tag), String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        if (sLogLevel >= LEVEL_WARNING) Log.w(tag(tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sLogLevel >= LEVEL_WARNING) Log.w(tag(tag), String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        if (sLogLevel >= LEVEL_INFO) Log.i(tag(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (sLogLevel >= LEVEL_INFO) Log.i(tag(tag), String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg) {
        if (sLogLevel >= LEVEL_DEBUG) Log.d(tag(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sLogLevel >= LEVEL_DEBUG) Log.d(tag(tag), String.valueOf(msg), tr);
    }

    public static void v(String tag, String msg) {
        if (sLogLevel >= LEVEL_VERBOSE) Log.v(tag(tag), String.valueOf(msg));
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (sLogLevel >= LEVEL_VERBOSE) Log.v(tag(tag), String.valueOf(msg), tr);
    }
}
