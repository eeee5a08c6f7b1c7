/*
 * Runs a payment through the Alipay SDK. pay checks that the app is installed, switches the SDK to
 * sandbox if the config asks for it, then calls PayTask.payV2 on a worker thread because that call
 * waits for the payment to finish. The result map is posted to a main-looper handler, which
 * reports success or failure through PayManager's stored handler.
 */
package com.lordarex.sdk.plugin.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.core.utils.GUtils;
import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.plugin.manager.PayManager;
import com.lordarex.sdk.plugin.pay.PayChannel;
import com.lordarex.sdk.plugin.util.PackageUtils;

import java.util.Map;

public class AlipayChannel implements PayChannel {

    /**
     * Bound to the main looper, so result handling runs on the UI thread whatever thread posts to
     * it. Only code 1 is handled.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The unchecked cast relies on the worker below always sending payV2's result
                    // map as code 1.
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    PayResult result = new PayResult(map);
                    String resultStatus = result.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayManager.getInstance().notifySuccess("alipay success");

                    } else {
                        // Any result status other than "9000" is reported as status 1.
                        PayManager.getInstance().notifyFailure(1);
                    }
                    break;
                }
            }
        }
    };


    @Override
    public void pay(final Activity activity, final String orderInfo, final String payment) {
        try {
            // If the app is not installed, the user sees a tip and failure 1 is reported without
            // calling the SDK.
            if (!PackageUtils.isAlipayInstalled(activity)) {
                Log.e("ESDK", "alipay not installed.");
                ResourceUtils.showTip(activity, "R.string.x_p_pay_alipay_not_installed");
                PayManager.getInstance().notifyFailure(1);
                return;
            }

            // now in sandbox mode ?
            if (PayManager.getInstance().getSdkConfig().isAliSandbox()) {
                Log.d("ESDK", "alipay now in sandbox mode.");
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
            }

            Log.d("ESDK", "alipay orderInfo:" + orderInfo);

            GUtils.runInThread(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    // The true argument asks the SDK to show its loading indicator while it works.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.d("ESDK", "alipay result:" + result.toString());

                    // The surrounding try covers only setup on the calling thread, so exceptions
                    // thrown inside this worker are not turned into a failure message.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    resultHandler.sendMessage(msg);
                }
            });
            // CHECKSTYLE:OFF
        } catch (Exception e) {
            // CHECKSTYLE:ON
            PayManager.getInstance().notifyFailure(1);
            Log.e("ESDK", e.getMessage());
            e.printStackTrace();
        }
    }
}
