package com.lordarex.sdk.service;

import com.lordarex.sdk.listener.ILoginListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request answered with an account: {userId, userName, accessToken, loginTime, coins}; the coin
 * balance is kept in DataManager. A failure passes the server's status as the code.
 */
class LoginTask extends ServerTask {
    private final ILoginListener listener;

    LoginTask(AccountApi api, String url, Map<String, String> params, ILoginListener listener) {
        super(url, null, params);
        this.listener = listener;
    }

    @Override
    void onData(JSONObject data) throws JSONException {
        DataManager.getInstance().setCoinNum(data.optInt("coins"));
        listener.onSuccess(data.getString("userId"), data.getString("userName"), data.getString("accessToken"),
                data.optLong("loginTime", System.currentTimeMillis()));
    }

    @Override
    void onError(int code, String message) {
        listener.onFailed(code, message);
    }
}
