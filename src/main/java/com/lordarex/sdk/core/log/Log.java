package com.lordarex.sdk.core.log;

import android.content.Context;

/**
 * The SDK's log, written to logcat under the tag "ESDK" unless another is given.
 */
public class Log {
    private static final String TAG = "ESDK";

    /** logcat needs no set-up: kept for the SDK's start-up and tear-down calls. */
    public static void init(Context context) {
    }

    /** Nothing to release; logging goes on after it. */
    public static void destory() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(Throwable tr) {
        e(TAG, tr.getMessage(), tr);
    }
}
