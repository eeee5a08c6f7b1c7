/*
 * Joins the game's XConfig, values read from a properties file and the server's init answer. The
 * constructor fixes the base URL and SdkParams. parseInitData later sets the flags, service info
 * and pay settings, which keep their defaults until then: false, null and an empty JSON object.
 */
package com.lordarex.sdk.data;

import com.lordarex.sdk.XConfig;

import java.util.Properties;

import org.json.JSONObject;

/**
 * The SDK's settings: the game's XConfig, the shipped x_params and the server's init data.
 */
public class SdkConfig {
    private final XConfig gameConfig;
    private final SdkParams sdkParams;
    private final String baseUrl;

    private boolean verifyRequired;
    private boolean floatViewEnabled;
    private boolean sdkLoginOnly;
    private String serviceInfo;
    // the pay plug-in's settings, in the keys that plugin.model.SdkConfig.fromJson reads
    private JSONObject payConfig = new JSONObject();

    public SdkConfig(XConfig gameConfig, Properties params) {
        this.gameConfig = gameConfig;
        // A missing baseUrl becomes "", so Constants.getUrl then returns the path alone.
        this.baseUrl = params.getProperty("baseUrl", "");
        // The sub-master id is read from XConfig once here; changing XConfig later does not change
        // SdkParams.
        this.sdkParams = new SdkParams(params.getProperty("gameAppId", ""), gameConfig.getSubMasterId());
    }

    /**
     * Missing keys give false for flags and "" for serviceInfo. A payConfig that is missing or not
     * an object becomes an empty object, so getPayConfig never returns null.
     */
    public void parseInitData(JSONObject data) {
        verifyRequired = data.optBoolean("verifyRequired");
        floatViewEnabled = data.optBoolean("floatViewEnabled");
        sdkLoginOnly = data.optBoolean("sdkLoginOnly");
        serviceInfo = data.optString("serviceInfo");
        JSONObject pay = data.optJSONObject("payConfig");
        payConfig = pay == null ? new JSONObject() : pay;
    }

    public XConfig getGameConfig() {
        return gameConfig;
    }

    public SdkParams getSdkParams() {
        return sdkParams;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isVerifyRequired() {
        return verifyRequired;
    }

    public boolean isFloatViewEnabled() {
        return floatViewEnabled;
    }

    public boolean isSdkLoginOnly() {
        return sdkLoginOnly;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public JSONObject getPayConfig() {
        return payConfig;
    }

    public static class SdkParams {
        private final String gameAppId;
        private final String subMasterId;

        SdkParams(String gameAppId, String subMasterId) {
            this.gameAppId = gameAppId;
            this.subMasterId = subMasterId;
        }

        public String getGameAppId() {
            return gameAppId;
        }

        public String getSubMasterId() {
            return subMasterId;
        }
    }
}
