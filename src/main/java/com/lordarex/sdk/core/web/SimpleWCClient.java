package com.lordarex.sdk.core.web;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands a page's alert() to the listener instead of a dialog, and lets the page go on.
 */
public class SimpleWCClient extends WebChromeClient {
    private final IJsAlertListener listener;

    public SimpleWCClient(IJsAlertListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        listener.onJsAlert(message, result);
        result.confirm();
        return true;
    }
}
