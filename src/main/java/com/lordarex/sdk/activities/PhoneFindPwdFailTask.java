/*
 * Handles a failed password reset on the UI thread. It dismisses the loading dialog, shows the
 * failTip resource that resetPassword chose, and clears regPhoneCodeField and regPhonePwdField.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.service.SdkMain;

class PhoneFindPwdFailTask implements Runnable {
    final PhoneFindPwdListener listener;

    PhoneFindPwdFailTask(PhoneFindPwdListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SdkMain.getInstance().dismissLoadingDialog();
        ResourceUtils.showTip(this.listener.activity, this.listener.failTip);
        this.listener.activity.regPhoneCodeField.setText("");
        this.listener.activity.regPhonePwdField.setText("");
    }
}
