package com.lordarex.sdk.core.utils;

import android.content.Context;

/**
 * Small values kept on the device.
 */
public class StoreUtils {
    private static final String FILE = "x_sdk_store";

    /** null when nothing is stored under key. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
