/*
 * Pay channel that pays through the weixin SDK. pay checks that the app is installed, creates and
 * registers an IWXAPI once per instance, then sendPayRequest signs a PayReq for the prepay id
 * passed as orderInfo and sends it. The sign is the uppercase MD5 of the six request fields,
 * joined in sorted order by GUtils and followed by "&key=" and the configured pay key. Exceptions
 * in pay report failure code 1. The handler also runs sendPayRequest for message 2 carrying order
 * info, using the activity from the last pay call.
 */
package com.lordarex.sdk.plugin.pay.weixin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.core.utils.EncryptUtils;
import com.lordarex.sdk.core.utils.GUtils;
import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.plugin.manager.PayManager;
import com.lordarex.sdk.plugin.pay.PayChannel;
import com.lordarex.sdk.plugin.util.PackageUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class WeixinSdkPayment implements PayChannel {

	/**
	 * Overwritten by each pay call and read by the handler.
	 */
	private Activity activity;

	/**
	 * Stays false, and api stays null, until a pay call gets past the install check.
	 */
	private boolean registered = false;

	private IWXAPI api;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				String orderInfo = (String) msg.obj;
				sendPayRequest(activity, orderInfo);
				break;
			default:
				break;
			}
		}

	};

	private void sendPayRequest(Activity activity, String orderInfo) {
		Log.d("ESDK", "the order info is " + orderInfo);
		String appId = PayManager.getInstance().getSdkConfig().getWxAppId();
		String mchId = PayManager.getInstance().getSdkConfig().getWxPartnerId();
		String key = PayManager.getInstance().getSdkConfig().getWxPayKey();

		// The decimal text of a non-negative random long, except for Long.MIN_VALUE, which
		// Math.abs leaves negative.
		String nonceStr = "" + Math.abs(new SecureRandom().nextLong());
		// Whole seconds: 1700000000123 ms gives "1700000000".
		String timestamp = "" + System.currentTimeMillis() / 1000;

		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", appId);
		params.put("partnerid", mchId);
		params.put("prepayid", orderInfo);
		params.put("package", "Sign=WXPay");
		params.put("noncestr", nonceStr);
		params.put("timestamp", timestamp);

		// The same six values are copied into PayReq below, so a field changed in one place must
		// change in the other for the sign to match the request.
		String paramStr = GUtils.generateUrlSortedParamString(params, "&", true);
		String signStr = paramStr + "&key=" + key;
		// the key is left out of the log
		Log.d("ESDK", "weixin pay sign str:" + paramStr);

		// The digest is uppercased before it is logged and set on the request.
		String sign = EncryptUtils.md5(signStr).toUpperCase();
		Log.d("ESDK", "weixin pay sign : " + sign);

		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = mchId;		
		req.prepayId = orderInfo;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timestamp;
		req.sign = sign;

		api.sendReq(req);
	}

	@Override
	public void pay(Activity activity, String orderInfo, String url) {
		this.activity = activity;

		try {
			if (!PackageUtils.isWeixinInstalled(activity)) {
				Log.e("ESDK", "weixin not installed.");
				ResourceUtils.showTip(activity, "R.string.x_p_pay_wx_not_installed");
				PayManager.getInstance().notifyFailure(1);
				return;
			}

			String appId = PayManager.getInstance().getSdkConfig().getWxAppId();
			if (!registered) {
				registered = true;
				// The application context is passed, so api does not hold on to the calling
				// activity.
				api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId);
				api.registerApp(appId);
			}

			sendPayRequest(activity, orderInfo);
		} catch (Exception e) {
			PayManager.getInstance().notifyFailure(1);
			Log.e("ESDK", e.getMessage());
			e.printStackTrace();
		}
	}
}
