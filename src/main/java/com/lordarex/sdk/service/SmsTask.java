package com.lordarex.sdk.service;

import com.lordarex.sdk.listener.ISDKListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server to send an SMS code; also the base of the other requests answered by status alone.
 */
class SmsTask extends ServerTask {
    private final ISDKListener listener;

    SmsTask(AccountApi api, Map<String, String> params, ISDKListener listener) {
        this("/easily-plus-server/mobile/sms/sendSms", null, params, listener);
    }

    SmsTask(String path, String token, Map<String, String> params, ISDKListener listener) {
        super(path, token, params);
        this.listener = listener;
    }

    @Override
    void onData(JSONObject data) {
        listener.onSuccess();
    }

    @Override
    void onError(int code, String message) {
        listener.onFailed(code);
    }
}
