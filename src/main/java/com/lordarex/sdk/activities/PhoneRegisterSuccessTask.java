/*
 * Finishes a phone registration on the UI thread. It dismisses the loading dialog, saves the
 * returned user id, name, token and time with login type phone, shows successTip and calls
 * completeLogin. No password is kept on this path, so null is saved and completeLogin passes null
 * on to SdkMain.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.service.SdkMain;

class PhoneRegisterSuccessTask implements Runnable {
    final PhoneRegisterListener listener;
    final String userId;
    final String username;
    final String token;
    final long timestamp;

    PhoneRegisterSuccessTask(PhoneRegisterListener listener, String userId, String username, String token, long timestamp) {
        this.listener = listener;
        this.userId = userId;
        this.username = username;
        this.token = token;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        SdkMain.getInstance().dismissLoadingDialog();
        this.listener.activity.saveLoginInfo(this.userId, "phone", this.username, null, this.token, this.timestamp);
        ResourceUtils.showTip(this.listener.activity, this.listener.successTip);
        this.listener.activity.completeLogin();
    }
}
