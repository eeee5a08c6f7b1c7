/*
 * Runs on the UI thread after a password login fails. It dismisses the loading dialog that
 * LoginActivity.login showed, toasts the server's description, and forwards the code and message
 * to SdkMain.onLoginFailed. The activity stays open so the user can retry.
 */
package com.lordarex.sdk.activities;

import android.widget.Toast;

import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.service.SdkMain;

class LoginFailTask implements Runnable {
    final int code;
    final String message;
    final LoginResultListener listener;

    LoginFailTask(LoginResultListener listener, String message, int code) {
        this.listener = listener;
        this.message = message;
        this.code = code;
    }

    @Override
    public void run() {
        Log.d("ESDK", "login failed");
        SdkMain.getInstance().dismissLoadingDialog();
        Toast.makeText(this.listener.activity, this.message, Toast.LENGTH_SHORT).show();
        SdkMain.getInstance().onLoginFailed(this.code, this.message);
    }
}
