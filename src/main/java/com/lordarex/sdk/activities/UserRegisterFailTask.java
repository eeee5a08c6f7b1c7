/*
 * Runs on the UI thread when a username registration fails. It dismisses the loading dialog, shows
 * the server's description as a tip, and empties both the username and password fields of the
 * register panel.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.service.SdkMain;

class UserRegisterFailTask implements Runnable {
    final UserRegisterListener listener;
    final String message;

    UserRegisterFailTask(UserRegisterListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        SdkMain.getInstance().dismissLoadingDialog();
        ResourceUtils.showTip(this.listener.activity, this.message);
        this.listener.activity.regUsernameField.setText("");
        this.listener.activity.regPasswordField.setText("");
    }
}
