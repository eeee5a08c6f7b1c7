/*
 * Runs on the UI thread when a phone registration fails. It dismisses the loading dialog, shows
 * the server's description directly as the tip, and clears the code and password fields while the
 * phone number field keeps its text.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.service.SdkMain;

class PhoneRegisterFailTask implements Runnable {
    final PhoneRegisterListener listener;
    final String message;

    PhoneRegisterFailTask(PhoneRegisterListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        SdkMain.getInstance().dismissLoadingDialog();
        ResourceUtils.showTip(this.listener.activity, this.message);
        this.listener.activity.regPhoneCodeField.setText("");
        this.listener.activity.regPhonePwdField.setText("");
    }
}
