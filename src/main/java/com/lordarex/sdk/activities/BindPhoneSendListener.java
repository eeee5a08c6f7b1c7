/*
 * Handles a tap on the bind-phone send button. It starts the shared countdown at 60 under the key
 * reg_bind, which onDestroy cancels. It then asks SdkMain to send an SMS to the number in
 * bindPhoneField and disables the button until BindPhoneCountdownEndTask re-enables it.
 */
package com.lordarex.sdk.activities;

import android.view.View;
import android.widget.TextView;

import com.lordarex.sdk.common.CountdownTimer;
import com.lordarex.sdk.service.SdkMain;

class BindPhoneSendListener implements View.OnClickListener {
    final LoginActivity activity;
    final TextView sendButton;

    BindPhoneSendListener(LoginActivity activity, TextView button) {
        this.activity = activity;
        this.sendButton = button;
    }

    @Override
    public void onClick(View v) {
        CountdownTimer.getInstance().start("reg_bind", 60, new BindPhoneCodeCallback(this));
        SdkMain.getInstance().sendSms(this.activity.bindPhoneField.getText().toString());
        this.sendButton.setEnabled(false);
    }
}
