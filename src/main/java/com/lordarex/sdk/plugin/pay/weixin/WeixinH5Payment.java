/*
 * Pay channel for the weixin mobile-web flow. If the weixin app is missing it shows a tip and
 * reports failure code 1. Otherwise it starts WXH5Activity with a title, the payment url and the
 * configured referer, and any exception while doing so also reports code 1.
 */
package com.lordarex.sdk.plugin.pay.weixin;

import android.app.Activity;
import android.content.Intent;

import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.plugin.manager.PayManager;
import com.lordarex.sdk.plugin.pay.PayChannel;
import com.lordarex.sdk.plugin.util.PackageUtils;

public class WeixinH5Payment implements PayChannel {

	@Override
	public void pay(Activity activity, String orderInfo, String url) {
		try {
			Log.d("ESDK", "weixin h5 pay url:" + url);
			if (!PackageUtils.isWeixinInstalled(activity)) {
				Log.e("ESDK", "weixin not installed.");
				ResourceUtils.showTip(activity, "R.string.x_p_pay_wx_not_installed");
				PayManager.getInstance().notifyFailure(1);
				return;
			}
			Intent i = new Intent(activity, WXH5Activity.class);
			// NEW_TASK lets a launch from any activity context work, and CLEAR_TOP closes
			// activities above an existing WXH5Activity in the task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("title", ResourceUtils.getString(activity, "R.string.x_p_pay_t_wxpay"));
			i.putExtra("url", url);
			// An empty referer here makes WXH5Activity report failure and close.
			i.putExtra("referer", PayManager.getInstance().getSdkConfig().getWxReferer());
			activity.startActivity(i);
		} catch (Exception e) {
			PayManager.getInstance().notifyFailure(1);
			Log.e("ESDK", e.getMessage());
			e.printStackTrace();
		}
	}

}
