/*
 * Performs the first find-password step, posted by LoginActivity.sendFindPwdCode. It starts a
 * countdown at 60 under reg_find_pwd and sends an SMS to the number in findPwdPhoneField. It then
 * sends handler message 8 to slide to the second-step panel and disables the button.
 */
package com.lordarex.sdk.activities;

import android.widget.Button;

import com.lordarex.sdk.common.CountdownTimer;
import com.lordarex.sdk.service.SdkMain;

class FindPwdSendTask implements Runnable {
    final LoginActivity activity;
    final Button sendButton;

    FindPwdSendTask(LoginActivity activity, Button button) {
        this.activity = activity;
        this.sendButton = button;
    }

    @Override
    public void run() {
        CountdownTimer.getInstance().start("reg_find_pwd", 60, new FindPwdCodeCallback(this));
        SdkMain.getInstance().sendSms(this.activity.findPwdPhoneField.getText().toString());
        this.activity.handler.sendEmptyMessage(8);
        this.sendButton.setEnabled(false);
    }
}
