package com.lordarex.sdk.common;

import android.app.Activity;

import com.lordarex.sdk.core.log.Log;

/**
 * Notes a login made on a screen in the SDK's log.
 */
public class LoginStatReporter {

    public static void report(Activity activity) {
        Log.d("ESDK", "login from " + activity.getClass().getSimpleName());
    }
}
