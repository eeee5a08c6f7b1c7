/*
 * Receives the result of the phone registration started by LoginActivity.registerPhone and posts
 * the matching task to the UI thread. Success data goes to PhoneRegisterSuccessTask along with the
 * successTip resource name. On failure, the server's description goes to PhoneRegisterFailTask.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.listener.ILoginListener;

class PhoneRegisterListener implements ILoginListener {
    final LoginActivity activity;
    final String successTip;

    PhoneRegisterListener(LoginActivity activity, String successTip) {
        this.activity = activity;
        this.successTip = successTip;
    }

    @Override
    public void onSuccess(String userId, String username, String token, long time) {
        Log.d("ESDK", "phone register success");
        this.activity.runOnUiThread(new PhoneRegisterSuccessTask(this, userId, username, token, time));
    }

    @Override
    public void onFailed(int code, String desc) {
        Log.d("ESDK", "phone register fail:code=" + code);
        this.activity.runOnUiThread(new PhoneRegisterFailTask(this, desc));
    }
}
