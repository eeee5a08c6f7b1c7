/*
 * Receives the result of a username registration started by doRegister and posts it to the UI
 * thread. It holds the password the user typed, which the success callback does not return, so
 * UserRegisterSuccessTask can store it. On failure, the description goes to UserRegisterFailTask.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.core.log.Log;
import com.lordarex.sdk.listener.ILoginListener;

class UserRegisterListener implements ILoginListener {
    final LoginActivity activity;
    final String password;

    UserRegisterListener(LoginActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onSuccess(String userId, String username, String token, long time) {
        Log.d("ESDK", "username register success");
        this.activity.runOnUiThread(new UserRegisterSuccessTask(this, userId, username, token, time));
    }

    @Override
    public void onFailed(int code, String desc) {
        Log.d("ESDK", "username register failed code=" + code);
        this.activity.runOnUiThread(new UserRegisterFailTask(this, desc));
    }
}
