/*
 * Handles a tap on the phone-register send button. It starts the shared countdown at 60 under the
 * key reg_phone, which onDestroy cancels. It then asks SdkMain to send an SMS to the number in
 * regPhoneField and disables the button until the end task re-enables it.
 */
package com.lordarex.sdk.activities;

import android.view.View;
import android.widget.TextView;

import com.lordarex.sdk.common.CountdownTimer;
import com.lordarex.sdk.service.SdkMain;

class RegisterPhoneSendListener implements View.OnClickListener {
    final LoginActivity activity;
    final TextView sendButton;

    RegisterPhoneSendListener(LoginActivity activity, TextView button) {
        this.activity = activity;
        this.sendButton = button;
    }

    @Override
    public void onClick(View v) {
        CountdownTimer.getInstance().start("reg_phone", 60, new RegisterPhoneCodeCallback(this));
        SdkMain.getInstance().sendSms(this.activity.regPhoneField.getText().toString());
        this.sendButton.setEnabled(false);
    }
}
