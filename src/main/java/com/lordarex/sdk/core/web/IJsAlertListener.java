/*
 * Receives a page's alert() message and its JsResult from SimpleWCClient, which confirms the
 * result after the call.
 */
package com.lordarex.sdk.core.web;

import android.webkit.JsResult;

public interface IJsAlertListener {
    void onJsAlert(String message, JsResult result);
}
