/*
 * Receives the result of AccountApi.forgetPassword and posts PhoneFindPwdSuccessTask or
 * PhoneFindPwdFailTask to the UI thread. It carries the two tip resource names from resetPassword.
 * The constructor takes failTip before successTip, so swapping the arguments at the call site
 * would show the wrong message.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.listener.ILoginListener;

class PhoneFindPwdListener implements ILoginListener {
    final LoginActivity activity;
    final String failTip;
    final String successTip;

    PhoneFindPwdListener(LoginActivity activity, String failTip, String successTip) {
        this.activity = activity;
        this.failTip = failTip;
        this.successTip = successTip;
    }

    @Override
    public void onSuccess(String userId, String username, String token, long time) {
        Log.d("ESDK", "phone find pwd success");
        this.activity.runOnUiThread(new PhoneFindPwdSuccessTask(this));
    }

    @Override
    public void onFailed(int code, String desc) {
        Log.d("ESDK", "phone register fail:code=" + code);
        this.activity.runOnUiThread(new PhoneFindPwdFailTask(this));
    }
}
