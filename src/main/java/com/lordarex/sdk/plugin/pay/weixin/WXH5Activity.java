/*
 * Hosts a mobile-web payment page in a WebView. onCreate reads the url, referer and title extras
 * and fails the payment with code 1 if url or referer is empty; otherwise it gives the referer a
 * scheme, appends an encoded redirect_url built from the SDK server URL, loads the page and shows
 * a loading dialog. Every load the WebView makes sends the referer as a Referer header, and links
 * with the weixin pay scheme go to another activity. The page ends the flow through the "platform"
 * bridge, and progressDialog is shared by the show, dismiss, page-finished and destroy paths.
 */
package com.lordarex.sdk.plugin.pay.weixin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.core.web.IJsAlertListener;
import com.lordarex.sdk.core.web.SimpleWCClient;
import com.lordarex.sdk.core.web.SimpleWVDownloadListener;
import com.lordarex.sdk.plugin.manager.PayManager;
import com.lordarex.sdk.plugin.paydialog.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@SuppressLint("SetJavaScriptEnabled")
public class WXH5Activity extends Activity {

	/**
	 * Null before the first show and after each dismiss, so the dismiss paths can be called any
	 * number of times.
	 */
	private LoadingDialog progressDialog;
	private String url;
	private String referer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResourceID(this, "R.layout.x_p_h5_webview"));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");

		url = intent.getStringExtra("url");
		referer = intent.getStringExtra("referer");

		// When either extra is missing the activity closes without building the WebView, so no
		// page or bridge callback runs.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(referer)) {
			Log.e("url and referer can not be null");
			PayManager.getInstance().notifyFailure(1);
			finish();
		} else {
			referer = referer.trim();
			if (!referer.startsWith("http")) {
				referer = "http://" + referer;
			}
			String serverUrl = PayManager.getInstance().getSdkConfig().getServerUrl();
			Log.w("ESDK", "onCreate: " + serverUrl);
			String redirect_url = serverUrl + "/m_wxcallback.html";
			try {
				// The url is joined with "&", so it is expected to already carry a query string;
				// if encoding throws, loading goes on without redirect_url.
				url += "&redirect_url=" + URLEncoder.encode(redirect_url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.d("ESDK", "weixin h5 pay title:" + title);
			Log.d("ESDK", "weixin h5 pay url:" + url);
			Log.d("ESDK", "weixin h5 pay referer:" + referer);
			// The load starts before the dialog is shown; onPageFinished later closes the dialog.
			setupWebView();
			showProgress();
		}
	}

	/**
	 * Closes any open dialog first so only one is tracked; errors from building or showing it are
	 * logged and the page still loads.
	 */
	private void showProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new LoadingDialog(WXH5Activity.this, ResourceUtils.getResourceID(this,
					"R.style.x_p_dialog_with_mask"));
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Exposed to the page as "platform"; the page calls it when the payment flow ends. */
	public class PayResultBridge {

		/**
		 * The annotation makes the method visible to page script, and WebView calls it on a
		 * background thread rather than the main thread.
		 */
		@JavascriptInterface
		public void wxPayResult() {
			Log.d("ESDK", "weixin pay result callback called");
			// The result is reported as processing, not success, and the activity closes.
			PayManager.getInstance().notifyProcessing();
			WXH5Activity.this.finish();
		}
	}

	private void setupWebView() {
		WebView webView = (WebView) ResourceUtils.getView(this, "R.id.x_p_u_web_client");
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Each visit fetches the page again instead of reusing a cached copy.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// "platform" is the name page script uses to reach PayResultBridge.
		webView.addJavascriptInterface(new PayResultBridge(), "platform");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Forwards to the string version so both callback forms share one routing rule.
				return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("ESDK", "weixin h5 pay url:" + url);
				// hand the weixin pay scheme to the weixin app, load everything else here with the referer
				if (url.startsWith("weixin://wap/pay?")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} else {
					Log.d("ESDK", "load url with referer............." + url);
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Referer", referer);
					view.loadUrl(url, extraHeaders);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for every finished page, redirects included; after the first call
				// dismissProgress does nothing.
				dismissProgress();
			}
		});

		// Script alerts go to an empty listener, so this class does nothing with them.
		webView.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {

			@Override
			public void onJsAlert(String message, JsResult result) {

			}
		}));

		webView.setDownloadListener(new SimpleWVDownloadListener(this));

		Log.d("ESDK", "weixin h5 pay refer url:" + referer);
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", referer);
		// The first load carries the same Referer header as the loads made in
		// shouldOverrideUrlLoading.
		webView.loadUrl(url, extraHeaders);
	}

	/**
	 * The null check lets the page-finished and destroy paths both call this safely.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Also dismissed here, in case the page never finished loading.
		super.onDestroy();
		dismissProgress();
	}

	@Override
	public void onPause() {
		Log.d("ESDK", "onPause called. weixin pay back");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("ESDK", "onResume called. enter or back");
	}
}
