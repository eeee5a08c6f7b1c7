package com.lordarex.sdk.service;

import com.lordarex.sdk.core.http.HttpClient;
import com.lordarex.sdk.core.http.IHttpClientListener;
import com.lordarex.sdk.core.log.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts params to a path of the SDK's server. The server answers {"status", "msg", "data"}:
 * status 200 goes to onData, any other status to onError with the server's message, and no answer
 * to onError(4).
 */
abstract class ServerTask implements Runnable, IHttpClientListener {
    private final String path;
    private final String token;
    private final Map<String, String> params;

    ServerTask(String path, String token, Map<String, String> params) {
        this.path = path;
        this.token = token;
        this.params = params;
    }

    @Override
    public void run() {
        HttpClient.getInstance().post(SdkMain.getInstance().getConfig().getBaseUrl() + path, token, params, this);
    }

    @Override
    public void onSuccess(String response) {
        Log.d("ESDK", path + " answered");
        try {
            JSONObject json = new JSONObject(response);
            int status = json.optInt("status", -1);
            if (status != 200) {
                onError(status, json.optString("msg"));
                return;
            }
            JSONObject data = json.optJSONObject("data");
            onData(data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            Log.e("ESDK", path + " answer unreadable", e);
            onError(3, "服务器异常");
        }
    }

    @Override
    public void onFail() {
        onError(4, "网络异常");
    }

    abstract void onData(JSONObject data) throws JSONException;

    abstract void onError(int code, String message);
}
