/*
 * Receives the outcome of AccountApi.loginWithPassword and hands it to the UI thread: success goes
 * to LoginSuccessTask and failure to LoginFailTask. It keeps the typed password, because onSuccess
 * returns none. It also keeps the fastLogin flag, which sends code 404 on a quick-start login to
 * registerOnekey instead of showing an error.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.listener.ILoginListener;

class LoginResultListener implements ILoginListener {
        final LoginActivity activity;
        final boolean fastLogin;
        final String password;

        LoginResultListener(LoginActivity activity, boolean fastLogin, String password) {
                this.activity = activity;
                this.fastLogin = fastLogin;
                this.password = password;
        }

        @Override
        public void onSuccess(String userId, String username, String token, long time) {
                this.activity.runOnUiThread(new LoginSuccessTask(this, userId, username, token, time));
        }

        @Override
        public void onFailed(int code, String desc) {
                // A stored quick-start account that no longer exists is registered anew.
                if (this.fastLogin && code == 404) {
                        this.activity.registerOnekey();
                } else {
                        this.activity.runOnUiThread(new LoginFailTask(this, desc, code));
                }
        }
}
