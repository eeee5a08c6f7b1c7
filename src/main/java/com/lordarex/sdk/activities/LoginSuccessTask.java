/*
 * Completes a successful password login on the UI thread. It dismisses the loading dialog, then
 * stores the server's user id, name, token and time under login type normal, together with the
 * password that LoginResultListener kept. Finally it calls completeLogin, which reports those
 * fields to SdkMain, so saveLoginInfo must run first.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.service.SdkMain;

class LoginSuccessTask implements Runnable {
    final LoginResultListener listener;
    final String userId;
    final String username;
    final String token;
    final long timestamp;

    LoginSuccessTask(LoginResultListener listener, String userId, String username, String token, long timestamp) {
        this.listener = listener;
        this.userId = userId;
        this.username = username;
        this.token = token;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        Log.d("ESDK", "login success");
        SdkMain.getInstance().dismissLoadingDialog();
        this.listener.activity.saveLoginInfo(this.userId, "normal", this.username, this.listener.password, this.token, this.timestamp);
        this.listener.activity.completeLogin();
    }
}
