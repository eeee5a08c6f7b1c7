/*
 * Small helpers: a connectivity check, a thread per task, a user-name rule and a sorted key=value
 * string builder.
 */
package com.lordarex.sdk.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Map;
import java.util.TreeMap;

public class GUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void runInThread(Runnable task) {
        // Starts a new thread for each task, with no pooling and no limit.
        new Thread(task).start();
    }

    /** Letters, digits and underscores only. */
    public static boolean isUserNameValid(String username) {
        // matches needs the whole string to fit and + needs one character, so "" fails, and so
        // does "a b".
        return username.matches("[A-Za-z0-9_]+");
    }

    /** "k1=v1" + separator + "k2=v2"..., keys in order; skipEmpty leaves out empty values. */
    public static String generateUrlSortedParamString(Map<String, String> params, String separator, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by string order and throws on a null key. {b: "2", a: "1", c: ""}
        // with "&" and skipEmpty gives "a=1&b=2"; without skipEmpty it gives "a=1&b=2&c=", and a
        // null value prints as "null".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (skipEmpty && (entry.getValue() == null || entry.getValue().length() == 0)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
