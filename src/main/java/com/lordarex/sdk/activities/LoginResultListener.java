package com.lordarex.sdk.activities;

import com.lordarex.sdk.listener.ILoginListener;

class LoginResultListener implements ILoginListener {
        final LoginActivity activity;
        final boolean autoLogin;
        final String password;

        LoginResultListener(LoginActivity activity, boolean autoLogin, String password) {
                this.activity = activity;
                this.autoLogin = autoLogin;
                this.password = password;
        }

        @Override
        public void onSuccess(String userId, String username, String vip, long mobileId) {
                this.activity.runOnUiThread(new LoginSuccessTask(this, userId, username, vip, mobileId));
        }

        @Override
        public void onFailed(int code, String desc) {
                // A stored quick-start account that no longer exists is registered anew.
                if (this.autoLogin && code == 404) {
                        this.activity.registerOnekey();
                } else {
                        this.activity.runOnUiThread(new LoginFailTask(this, desc, code));
                }
        }
}
