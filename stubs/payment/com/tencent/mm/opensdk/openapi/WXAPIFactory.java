// Stand-in for WeChat's open SDK factory (a payment service these machines lack). Its API pays
// nothing: it keeps the last request handed to "WeChat" so that a test can read it, and no pay
// result ever comes back.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    private static PayReq lastSentReq;

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (registeredAppId == null || !registeredAppId.equals(req.appId)) {
                    return false;
                }
                synchronized (WXAPIFactory.class) {
                    lastSentReq = req;
                }
                return true;
            }
        };
    }

    /** For tests only: the last request handed to WeChat, or null. */
    public static synchronized PayReq lastSentReq() {
        return lastSentReq;
    }
}
