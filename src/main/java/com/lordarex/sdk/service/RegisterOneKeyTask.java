/*
 * Unlike the login tasks, it reports the server-made password and the vip field; a failure passes
 * only the code and drops the server's message.
 */
package com.lordarex.sdk.service;

import com.lordarex.sdk.listener.ISDKRegisterOnekeyListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-key registration: the server makes the account and answers its name and password.
 */
class RegisterOneKeyTask extends ServerTask {
    private final ISDKRegisterOnekeyListener listener;

    RegisterOneKeyTask(AccountApi api, Map<String, String> params, ISDKRegisterOnekeyListener listener) {
        super("/easily-plus-server/mobile/register/registerOnekey", null, params);
        this.listener = listener;
    }

    @Override
    void onData(JSONObject data) throws JSONException {
        DataManager.getInstance().setCoinNum(data.optInt("coins"));
        // userId, userName, accessToken and password are required; a missing one throws
        // JSONException, which ServerTask turns into onError(3). vip may be absent, and a missing
        // loginTime becomes the current time.
        listener.onSuccess(data.getString("userId"), data.getString("userName"), data.getString("accessToken"),
                data.optString("vip"), data.getString("password"), data.optLong("loginTime", System.currentTimeMillis()));
    }

    @Override
    void onError(int code, String message) {
        listener.onFailed(code);
    }
}
