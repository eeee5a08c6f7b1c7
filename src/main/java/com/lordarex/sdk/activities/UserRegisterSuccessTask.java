/*
 * Finishes a username registration on the UI thread without ending the login. It saves the new
 * account in the activity with type normal, shows the registered tip, and records the account in
 * DataManager both as current and as a remembered user. It then sends message 9 to slide to the
 * bind-phone panel, where bindPhone or the close button calls completeLogin, which reports the
 * saved account to SdkMain.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.service.DataManager;
import com.lordarex.sdk.service.SdkMain;

class UserRegisterSuccessTask implements Runnable {
    final UserRegisterListener listener;
    final String userId;
    final String username;
    final String token;
    final long timestamp;

    UserRegisterSuccessTask(UserRegisterListener listener, String userId, String username, String token, long timestamp) {
        this.listener = listener;
        this.userId = userId;
        this.username = username;
        this.token = token;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        SdkMain.getInstance().dismissLoadingDialog();
        this.listener.activity.saveLoginInfo(this.userId, "normal", this.username, this.listener.password, this.token, this.timestamp);
        ResourceUtils.showTip(this.listener.activity, "R.string.x_register_suc");
        // Reads loginType from the activity, which saveLoginInfo just set to normal; running these
        // lines before the save would pass the previous value.
        DataManager.getInstance().setCurrLoginedUser(this.userId, this.listener.activity.loginType, this.username, this.listener.password, this.token);
        DataManager.getInstance().addLoginedUser(this.listener.activity, this.userId, this.listener.activity.loginType, this.username, this.listener.password, this.token, true);
        this.listener.activity.handler.sendEmptyMessage(9);
    }
}
