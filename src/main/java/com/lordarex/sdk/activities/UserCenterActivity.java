/*
 * Shows a web page given by the intent extra "url" under the extra "title", with the layout and
 * the web view both found by name through ResourceUtils.
 */
package com.lordarex.sdk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordarex.sdk.core.utils.ResourceUtils;

/**
 * The user centre page: shows the extra "url" in a web view.
 */
public class UserCenterActivity extends Activity {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.x_p_h5_webview"));
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = (WebView) ResourceUtils.getView(this, "R.id.x_p_u_web_client");
        webView.getSettings().setJavaScriptEnabled(true);
        // A set WebViewClient keeps link navigation inside this web view rather than handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
