/*
 * Relays countdown events for the phone-register code button to the UI thread: each tick posts a
 * RegisterPhoneCountdownTickTask and the final run() posts a RegisterPhoneCountdownEndTask. Both
 * tasks reach the button through sendListener.
 */
package com.lordarex.sdk.activities;

import com.lordarex.sdk.common.CountdownTimer;

class RegisterPhoneCodeCallback implements CountdownTimer.CountdownCallback {
    final RegisterPhoneSendListener sendListener;

    RegisterPhoneCodeCallback(RegisterPhoneSendListener listener) {
        this.sendListener = listener;
    }

    @Override
    public void onTick(CountdownTimer.CountdownState state) {
        this.sendListener.activity.runOnUiThread(new RegisterPhoneCountdownTickTask(this, state));
    }

    @Override
    public void run() {
        this.sendListener.activity.runOnUiThread(new RegisterPhoneCountdownEndTask(this));
    }
}
