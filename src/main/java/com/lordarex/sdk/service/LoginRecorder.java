package com.lordarex.sdk.service;

import com.lordarex.sdk.core.log.Log;

/**
 * Records each login in the SDK's log.
 */
public class LoginRecorder {

    public static void record(String userId, String token, long loginTime) {
        Log.d("ESDK", "login record: user " + userId + " at " + loginTime + (token == null ? " without token" : ""));
    }
}
