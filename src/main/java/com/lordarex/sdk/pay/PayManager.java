/*
 * Builds two JSON payloads, one from the game's order and one from the SDK configuration, and
 * starts the pay plug-in's activity with them; the plug-in does the payment itself. Call pay only
 * after login, because it reads the current user's access token. getInstance hands out one shared
 * instance. A JSON error while building is logged and reported through SdkMain as pay failure code
 * 1, and no activity is started.
 */
package com.lordarex.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.data.PayOrder;
import com.lordarex.sdk.data.SdkConfig;
import com.lordarex.sdk.plugin.activities.SimplePayActivity;
import com.lordarex.sdk.plugin.constant.PayChannel;
import com.lordarex.sdk.service.DataManager;
import com.lordarex.sdk.service.SdkMain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the game's order to the pay plug-in: starts SimplePayActivity with the extras "payData"
 * (read by PayOrder2.fromJson) and "sdkConfig" (read by the plug-in's SdkConfig.fromJson).
 */
public class PayManager {
    private static PayManager instance;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void pay(Activity activity, PayOrder order, int orderType, PayChannel channel) {
        try {
            JSONObject payData = new JSONObject();
            payData.put("productId", order.getProductID());
            payData.put("productName", order.getProductName());
            payData.put("productDesc", order.getProductDesc());
            payData.put("orderPrice", order.getPrice());
            payData.put("roleId", order.getRoleID());
            payData.put("extra", order.getExtra());
            payData.put("notifyUrl", order.getNotifyUrl());
            // payType carries the enum position, so reordering PayChannel changes the number the
            // plug-in receives; for example, WEIXIN is 2.
            payData.put("payType", channel.ordinal());
            payData.put("token", DataManager.getInstance().getCurrLoginedUser().getAccessToken());
            payData.put("orderSource", DataManager.getInstance().getCoinNum());

            SdkConfig config = SdkMain.getInstance().getConfig();
            // The pay config is parsed anew from its text, so baseUrl and mainPackageName are
            // added to a separate object.
            JSONObject sdkConfig = new JSONObject(config.getPayConfig().toString());
            sdkConfig.put("baseUrl", config.getBaseUrl());
            // The host game's package name, taken from the calling activity.
            sdkConfig.put("mainPackageName", activity.getPackageName());

            Intent intent = new Intent(activity, SimplePayActivity.class);
            intent.putExtra("payData", payData.toString());
            intent.putExtra("sdkConfig", sdkConfig.toString());
            activity.startActivity(intent);
        } catch (JSONException e) {
            Log.e("ESDK", "pay:", e);
            SdkMain.getInstance().onPayFailed(1);
        }
    }
}
