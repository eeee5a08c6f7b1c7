/*
 * Holds SDK settings parsed from a JSON string: the server base URL, payment-channel switches,
 * Weixin credentials and coin settings. The order URLs are the base URL plus fixed paths, so
 * fromJson must run before any order request. PayManager keeps one instance that both it and the
 * channels read.
 */
package com.lordarex.sdk.plugin.model;

import com.lordarex.sdk.core.log.Log;

import org.json.JSONObject;

public class SdkConfig {
    private String mainPackageName;
    /**
     * These start as "" rather than null, so their getters give text even if fromJson never
     * assigns them.
     */
    private String contractQq = "";
    private String baseUrl = "";
    private boolean aliSandbox;
    private String wxAppId;
    private String wxPartnerId;
    private String wxApiKey;
    // if pay via 'xcoin'.
    private boolean xcoinOpen;
    private boolean singleGame = false;
    // weixin official payment
    private String wxReferUrl;

    // X coin
    private int xcoinRatio;
    private String xcoinName;

    private String userCenterUrl;

    private boolean weixinPayOpen;
    private boolean alipayPayOpen;
    private boolean unionPayOpen;

    /**
     * Absent keys take the defaults written here. A parse error is printed and leaves every later
     * field unchanged. For a string that is not valid JSON, no field is assigned at all.
     */
    public SdkConfig fromJson(String sdkConfigJon) {
        Log.w("ESDK", "fromJSON");
        try {
            JSONObject json = new JSONObject(sdkConfigJon);
            json.optString("appID");
            json.optString("appKey");
            aliSandbox = json.optBoolean("isAliSandbox");
            json.optBoolean("isUnionTestMode");

            wxAppId = json.optString("wxAppID");
            // The key is read exactly as spelled, "wxParterID", so the sender must use that
            // spelling.
            wxPartnerId = json.optString("wxParterID");
            wxApiKey = json.optString("wxApiKey");

            contractQq = json.optString("contractQQ");
            baseUrl = json.optString("baseUrl");
            wxReferUrl = json.optString("wxReferUrl");
            userCenterUrl = json.optString("userCenterUrl");

            singleGame = json.optBoolean("singleGame");

            json.optBoolean("wxH5", true);

            mainPackageName = json.optString("mainPackageName", "");

            // weixin/alipay/union payment enabled?
            weixinPayOpen = json.optBoolean("weixinPayOpenState", true);
            alipayPayOpen = json.optBoolean("alipayPayOpenState", true);
            // When their keys are absent, Weixin and Alipay default to enabled and union pay to
            // disabled.
            unionPayOpen = json.optBoolean("unionPayOpenState", false);

            // xcoin payment
            if (singleGame) {
                xcoinOpen = false;
                xcoinName = "";
            } else {
                xcoinOpen = json.optBoolean("xcoinOpenState", false);
                // Defaults apply only when the keys are absent: name "X币" and ratio 1.
                xcoinName = json.optString("xcoinName", "X币");
                xcoinRatio = json.optInt("xcoinRatio", 1);
            }
            // CHECKSTYLE:OFF
        } catch (Exception e) {
            // CHECKSTYLE:ON
            e.printStackTrace();
        }
        return this;
    }

    public String getHelpContact() {
        return contractQq;
    }

    public String getPackageName() {
        return mainPackageName;
    }

    /**
     * Plain concatenation: a base URL B gives B followed by the fixed path, with no separator
     * added or removed.
     */
    public String getCreateOrderUrl() {
        return baseUrl + "/easily-plus-server/mobile/order/createOrder";
    }

    public String getQueryOrderUrl() {
        return baseUrl + "/easily-plus-server/mobile/order/queryOrder";
    }

    public String getServerUrl() {
        return baseUrl;
    }

    public String getUserCenterUrl() {
        return userCenterUrl;
    }

    public String getWxPayKey() {
        return wxApiKey;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWxPartnerId() {
        return wxPartnerId;
    }

    public String getWxReferer() {
        return wxReferUrl;
    }

    public String getCoinName() {
        return xcoinName;
    }

    public int getCoinRatio() {
        return xcoinRatio;
    }

    public boolean isAliSandbox() {
        return aliSandbox;
    }

    public boolean isAlipayOpen() {
        return alipayPayOpen;
    }

    public boolean isUnionOpen() {
        return unionPayOpen;
    }

    public boolean isWeixinOpen() {
        return weixinPayOpen;
    }

    public boolean isXcoinOpen() {
        return xcoinOpen;
    }

}
