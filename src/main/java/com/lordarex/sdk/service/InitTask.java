/*
 * Posts the init request, without a token, to the configured base URL; the answer goes to
 * InitTaskCallback, which is handed this task and can read its package-visible listener.
 */
package com.lordarex.sdk.service;

import com.lordarex.sdk.core.http.HttpClient;
import com.lordarex.sdk.listener.ISDKListener;

import java.util.Map;

class InitTask implements Runnable {
    final ISDKListener listener;
    private final Map<String, String> params;

    InitTask(AccountApi api, Map<String, String> params, ISDKListener listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpClient.getInstance().post(SdkMain.getInstance().getConfig().getBaseUrl() + "/easily-plus-server/mobile/init",
                null, params, new InitTaskCallback(this));
    }
}
